/*
 * Declares one data class for each request or reply body, plus nested classes for the payloads.
 * Most replies share a success flag, an optional message and a data object. Callers such as the
 * bid submitters in app.bidding check success before they read data. Money figures such as balance
 * and amounts arrive as strings, and callers parse them after stripping commas. Every reply field
 * has a default, so a key that is absent from the JSON keeps that default.
 */
package com.renverex.network

import com.google.gson.annotations.SerializedName

// Request and reply bodies of ApiService, with the JSON keys the backend uses.

data class LoginRequest(
    val mobile: String,
    val password: String,
    @SerializedName("firebase_token") val firebaseToken: String? = null
)

/**
 * A reply without a success key reads as false.
 */
data class LoginResponse(val success: Boolean = false, val message: String? = null, val data: LoginData? = null)

data class LoginData(
    @SerializedName("user_id") val userId: Int = 0,
    val name: String? = null,
    val mobile: String? = null,
    val balance: String? = null
)

data class CheckMobileResponse(val success: Boolean = false, val message: String? = null, val data: CheckMobileData? = null)

/**
 * exists is nullable, so a missing key (null) can be told apart from an explicit false.
 */
data class CheckMobileData(val exists: Boolean? = null, val status: String? = null, val name: String? = null)

/**
 * Unlike most replies, success here is nullable, so a check has to compare it with true.
 */
data class AppVersionResponse(val success: Boolean? = null, val data: AppVersionData? = null)

/**
 * forceUpdate falls back to false when its key is missing, while updateAvailable stays null.
 */
data class AppVersionData(
    @SerializedName("update_available") val updateAvailable: Boolean? = null,
    @SerializedName("force_update") val forceUpdate: Boolean = false,
    @SerializedName("update_message") val updateMessage: String? = null,
    @SerializedName("current_version_name") val currentVersionName: String? = null,
    @SerializedName("apk_url") val apkUrl: String = ""
)

data class SettingsResponse(val success: Boolean = false, val data: SettingsData? = null)

/**
 * All limits and times stay strings here, and any numeric or time parsing is left to the caller.
 */
data class SettingsData(
    @SerializedName("min_deposit") val minDeposit: String? = null,
    @SerializedName("max_deposit") val maxDeposit: String? = null,
    @SerializedName("min_withdraw") val minWithdraw: String? = null,
    @SerializedName("max_withdraw") val maxWithdraw: String? = null,
    @SerializedName("min_transfer") val minTransfer: String? = null,
    @SerializedName("max_transfer") val maxTransfer: String? = null,
    @SerializedName("min_bid") val minBid: String? = null,
    @SerializedName("max_bid") val maxBid: String? = null,
    @SerializedName("welcome_bonus") val welcomeBonus: String? = null,
    @SerializedName("withdraw_open_time") val withdrawOpenTime: String? = null,
    @SerializedName("withdraw_close_time") val withdrawCloseTime: String? = null,
    @SerializedName("share_link") val shareLink: String? = null,
    val website: String? = null
)

data class GamesResponse(val success: Boolean = false, val message: String? = null, val data: GamesData? = null)

/**
 * games defaults to an empty list, so a data object without that key yields no rows rather than
 * null.
 */
data class GamesData(val games: List<Game> = emptyList())

/**
 * openTime and marketStatus fall back to empty strings, and closeTime and chartUrl to null. result
 * reuses the ResultItem shape from the results reply.
 */
data class Game(
    val id: Int = 0,
    @SerializedName("game_name") val gameName: String = "",
    @SerializedName("open_time") val openTime: String = "",
    @SerializedName("close_time") val closeTime: String? = null,
    @SerializedName("market_status") val marketStatus: String = "",
    val result: ResultItem? = null,
    @SerializedName("chart_url") val chartUrl: String? = null
)

data class ResultsResponse(val success: Boolean = false, val data: ResultsData? = null)

data class ResultsData(val results: List<ResultItem>? = null)

data class ResultItem(
    @SerializedName("game_name") val gameName: String? = null,
    @SerializedName("open_digit") val openDigit: String? = null,
    @SerializedName("close_digit") val closeDigit: String? = null,
    @SerializedName("open_panna") val openPanna: String? = null
)

data class ProfileResponse(val success: Boolean = false, val message: String? = null, val data: ProfileData? = null)

data class ProfileData(
    val name: String? = null,
    val email: String? = null,
    @SerializedName("joined_date") val joinedDate: String? = null,
    val status: String? = null
)

/**
 * The wallet readers in app.bidding parse data.balance only when success is true, and otherwise
 * they treat the balance as 0.0.
 */
data class WalletResponse(val success: Boolean = false, val message: String? = null, val data: WalletData? = null)

data class WalletData(
    val balance: String? = null,
    @SerializedName("passbook_balance") val passbookBalance: String? = null
)

data class WalletHistoryResponse(val success: Boolean = false, val message: String? = null, val data: WalletHistoryData? = null)

data class WalletHistoryData(val items: List<Transaction>? = null)

/**
 * Every field, amount included, is a nullable string, so any numeric use needs parsing first.
 */
data class Transaction(
    val type: String? = null,
    val mode: String? = null,
    val status: String? = null,
    val amount: String? = null,
    val remark: String? = null,
    val date: String? = null,
    val time: String? = null
)

data class ContactResponse(val success: Boolean? = null, val data: ContactData? = null)

data class ContactData(
    val whatsapp: String? = null,
    val telegram: String? = null,
    @SerializedName("notice_board") val noticeBoard: String? = null,
    @SerializedName("upi_id") val upiId: String? = null,
    @SerializedName("manual_upi") val manualUpi: String? = null
)

data class NotificationsResponse(val success: Boolean = false, val data: NotificationsData? = null)

data class NotificationsData(
    val notifications: List<NotificationItem>? = null,
    @SerializedName("max_id") val maxId: Int? = null,
    @SerializedName("unread_count") val unreadCount: Int? = null
)

data class NotificationItem(
    val title: String? = null,
    val message: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("is_read") val isRead: Boolean? = null
)

data class GameRatesResponse(val success: Boolean? = null, val data: GameRatesData? = null)

data class GameRatesData(val rates: List<GameRateItem>? = null)

/**
 * Unlike most items, each field here defaults to an empty string rather than null.
 */
data class GameRateItem(val name: String = "", val bet: String = "", val win: String = "", val description: String = "")

/**
 * Fits replies that carry only a status flag and a message, with no data object.
 */
data class BasicResponse(val success: Boolean? = null, val message: String? = null)

data class WinLossResponse(val success: Boolean = false, val message: String? = null, val data: WinLossData? = null)

data class WinLossData(val history: List<WinLossItem>? = null)

/**
 * amount and winningAmount are strings, like the other money fields.
 */
data class WinLossItem(
    val status: String? = null,
    val game: String? = null,
    @SerializedName("game_type") val gameType: String? = null,
    val session: String? = null,
    val amount: String? = null,
    @SerializedName("winning_amount") val winningAmount: String? = null,
    @SerializedName("bid_date") val bidDate: String? = null,
    @SerializedName("declare_at") val declareAt: String? = null
)

data class WithdrawStatusResponse(val success: Boolean? = null, val message: String? = null, val data: WithdrawStatusData? = null)

/**
 * isAvailable is nullable, so a missing key stays distinct from an explicit false.
 */
data class WithdrawStatusData(@SerializedName("is_available") val isAvailable: Boolean? = null)

data class BidHistoryResponse(val success: Boolean = false, val message: String? = null, val data: BidHistoryData? = null)

data class BidHistoryData(val bids: List<BidHistoryItem>? = null)

/**
 * timestamp is the only numeric field, and date and time come as separate strings. digits is null
 * when the key is absent.
 */
data class BidHistoryItem(
    val status: String? = null,
    @SerializedName("winning_amount") val winningAmount: String? = null,
    val game: String? = null,
    @SerializedName("game_type") val gameType: String? = null,
    val session: String? = null,
    val amount: String? = null,
    val date: String? = null,
    val time: String? = null,
    val timestamp: Long? = null,
    val digits: BidDigits? = null
)

/**
 * The four keys match the open_digit, close_digit, open_panna and close_panna keys that the bid
 * submitters send, and each is null when it is absent.
 */
data class BidDigits(
    @SerializedName("open_digit") val openDigit: String? = null,
    @SerializedName("close_digit") val closeDigit: String? = null,
    @SerializedName("open_panna") val openPanna: String? = null,
    @SerializedName("close_panna") val closePanna: String? = null
)

data class BankDetailsResponse(val success: Boolean? = null, val message: String? = null, val data: BankDetailsData? = null)

data class BankDetailsData(
    @SerializedName("account_holder") val accountHolder: String? = null,
    @SerializedName("account_number") val accountNumber: String? = null,
    val ifsc: String? = null,
    @SerializedName("bank_name") val bankName: String? = null,
    val branch: String? = null
)

/**
 * data is untyped, so Gson fills it with its generic maps, lists, numbers or strings, and the
 * caller has to inspect the shape it receives.
 */
data class UsedDigitsResponse(val success: Boolean? = null, val message: String? = null, val data: Any? = null)
