package com.renverex.ui

private fun HomeActivity.retryWalletThird(onDataLoaded: (() -> Unit)?, attempt: Int) {
                // Hands off to retryFetchWallet, counting this as one more attempt.
                retryFetchWallet(onDataLoaded, attempt + 1)
}
