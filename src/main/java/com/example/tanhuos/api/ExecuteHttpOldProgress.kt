package com.example.tanhuos.api

object ExecuteHttpOldProgress: (Float, Long) -> Unit {
  /**
   * Progress callbacks are accepted and discarded.
   */
  override fun invoke(p1: Float, p2: Long) {

  }
}
