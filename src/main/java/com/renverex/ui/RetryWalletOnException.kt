/*
 * Hands the same callback to retryFetchWallet with attempt raised by one.
 */
package com.renverex.ui

fun HomeActivity.retryWalletOnException(onDataLoaded: (() -> Unit)?, attempt: Int) {
                retryFetchWallet(onDataLoaded, attempt + 1)
}
