package com.renverex.ui

fun HomeActivity.retryWalletThird(onDataLoaded: (() -> Unit)?, attempt: Int) {
                // Hands off to retryFetchWallet, counting this as one more attempt.
                reloadHome(onDataLoaded, attempt + 1)
}
