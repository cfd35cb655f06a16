/*
 * Takes a progress fraction and a size, and does nothing with either.
 */
package com.example.tanhuos.api

object ExecuteHttpOldProgress: (Float, Long) -> Unit {
  override fun invoke(progress: Float, size: Long) {

  }
}
