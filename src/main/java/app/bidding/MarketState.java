package app.bidding;

/**
 * What a game accepts now, as MarketTimeUtils.getMarketState works it out: both sessions, the
 * close session only, or nothing.
 */
public enum MarketState {
    Open,
    CloseSessionOnly,
    Closed
}
