/*
 * Enumerates two pay ways, each mapped to a fixed integer value.
 */
package com.galnotra.sdk.payment

enum class LLHPayWay(val value: Int){
  Price(1),
  Iap(2)

}
