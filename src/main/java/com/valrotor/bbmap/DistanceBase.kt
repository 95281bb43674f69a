/*
 * Lists three distance base choices: CurrentLocation, Spot and None.
 */
package com.valrotor.bbmap

enum class DistanceBase { CurrentLocation, Spot, None }
