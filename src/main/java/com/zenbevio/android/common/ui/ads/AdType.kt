package com.zenbevio.android.common.ui.ads

/**
 * Names of the ad types this library can show. com.fenrovo.model.AdType.toNewAdType gives the
 * same names for the server's numeric codes.
 */
object AdType {
    const val FB_NATIVE_BANNER = "FB_NATIVE_BANNER"
    const val DFP = "DFP"
    const val ADMOB_NATIVE = "ADMOB_NATIVE"

    /** The types that LoadAdTask.run() can load; rows of other types are dropped. */
    val allTypes = listOf(FB_NATIVE_BANNER, DFP, ADMOB_NATIVE)
}
