/*
 * Forwards onDataLoaded to retryFetchWallet, counting this as attempt plus one.
 */
package com.renverex.ui

fun HomeActivity.retryWalletOnRefusal(onDataLoaded: (() -> Unit)?, attempt: Int) {
                    retryFetchWallet(onDataLoaded, attempt + 1)
}
