/*
 * Declares an empty plain class with no properties, so instances carry no data and compare by
 * identity.
 */
package com.example.tanhuos.api.model

class Music
