/*
 * Holds a plain list of ChannelClassItem entries and adds no behavior of its own.
 */
package com.example.tanhuos.api.model

import java.util.ArrayList

class ChannelClassData : ArrayList<ChannelClassItem>()
