/*
 * Click handler for one game row that passes the row's game to the adapter's onGameClick callback.
 */
package app.bidding;

import android.view.View;

import com.renverex.network.Game;
import com.renverex.ui.MainGaliDisawarActivity;

public final class GameClickListener implements View.OnClickListener {
    /**
     * The open state is captured when the listener is built, not read at click time, so it changes
     * only when a new listener is bound to the row.
     */
    public final boolean isMarketOpen;
    public final MainGaliDisawarActivity.GameListAdapter adapter;
    public final Game game;

    public GameClickListener(boolean isMarketOpen, MainGaliDisawarActivity.GameListAdapter gameListAdapter, Game game) {
        this.isMarketOpen = isMarketOpen;
        this.adapter = gameListAdapter;
        this.game = game;
    }

    @Override // android.view.View.OnClickListener

    public final void onClick(View view) {
        // The game is passed to the adapter's callback only while the market is open.
        if (isMarketOpen) {
            adapter.onGameClick.invoke(game);
        }
    }
}
