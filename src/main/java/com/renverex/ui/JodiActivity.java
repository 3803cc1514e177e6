/*
 * Runs the jodi bidding screen for one market. onCreate reads the market name, type and open and
 * close times from the intent, and finishes at once if the betting window has already passed.
 * Otherwise it binds the views, starts a wallet balance fetch and a countdown to open time, and
 * wires the add, submit and delete handlers, each of which gets this activity. Bids are kept in
 * the activity's `bids` list. BidsAdapter renders that same list, and refreshBidsView recomputes
 * the totals from it. Every time rule goes through parseTime.
 */
package com.renverex.ui;

import android.graphics.Color;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bidding.ActionClickListener;
import app.bidding.ActivityThemeKt;
import app.bidding.BaseActivity;
import app.bidding.Bid;
import app.bidding.BidDeleteCallback;
import app.bidding.DeleteBidListener;
import app.bidding.FetchJodiBalanceJob;
import app.bidding.JodiCountdownTimer;
import app.ui.clicks.ViewClickHandler;
import app.prefs.SettingsManager;
import app.prefs.UserSessionStore;

import com.renverex.R;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import retrofit2.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class JodiActivity extends BaseActivity {
   public TextView timerView;
   public ImageView backButton;
   public TextView gameNameView;
   public TextView dateView;
   public EditText jodiInput;
   public EditText pointsInput;
   public CountDownTimer countdownTimer;
   public TextView walletBalanceView;
   public Button addButton;
   public RecyclerView bidsRecyclerView;
   public TextView emptyBidsView;
   /**
    * The adapter is built with this same ArrayList instance, so anything added here shows in the
    * list once the adapter is notified.
    */
   public final ArrayList<Bid> bids = new ArrayList<>();
   /**
    * Compared against the integer points total in refreshBidsView; it stays 0.0 until something
    * assigns it.
    */
   public double pointsLimit;
   public TextView totalBidsView;
   public TextView totalPointsView;
   public Button submitButton;
   public String gameName = "";
   public UserSessionStore prefManager;
   public int gameType = 2;
   public String openTime = "";
   public String closeTime = "";
   public SettingsManager settingsManager;
   public BidsAdapter bidsAdapter;
   public static final int ZERO = 0;

   /** Reads the success flag and message from an API response; success defaults to true when absent. */
   public static final Pair<Boolean, String> parseResponse(JodiActivity activity, Response<?> response) {
      // For a non-2xx response the body is never read, and the result is false with "Failed: "
      // followed by the HTTP status message.
      if (!response.isSuccessful()) {
         return new Pair<>(Boolean.FALSE, "Failed: " + response.message());
      }
      Object body = response.body();
      // A body that is not a Map, including a null body, gives (true, null). For example,
      // {"success":false,"message":"x"} gives (false, "x"), and {"message":"ok"} gives (true,
      // "ok").
      Map map = body instanceof Map ? (Map) body : null;
      Object successValue = map != null ? map.get("success") : null;
      // Only a real Boolean counts, so a string "false" is treated as absent and the result is
      // success.
      Boolean success = successValue instanceof Boolean ? (Boolean) successValue : null;
      boolean succeeded = success != null ? success.booleanValue() : true;
      Object messageValue = map != null ? map.get("message") : null;
      String message = messageValue instanceof String ? (String) messageValue : null;
      return new Pair<>(succeeded, message);
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_jodi);
      this.prefManager = new UserSessionStore(this);
      this.settingsManager = new SettingsManager(this);
      Log.d("JodiActivity", "Using settings: minBid=" + this.settingsManager.getMinBid() + ", maxBid=" + this.settingsManager.getMaxBid());
      this.getIntent().getIntExtra("game_id", 0);
      String extra = this.getIntent().getStringExtra("game_name");
      if (extra == null) {
         extra = "Market";
      }

      this.gameName = extra;
      this.getIntent().getStringExtra("game_type");
      this.gameType = this.getIntent().getIntExtra("gtype", 2);
      // A missing time becomes an empty string, which parseTime turns into null. That disables
      // both the closed check and the countdown.
      extra = this.getIntent().getStringExtra("open_time");
      if (extra == null) {
         extra = "";
      }

      this.openTime = extra;
      extra = this.getIntent().getStringExtra("close_time");
      if (extra == null) {
         extra = "";
      }

      this.closeTime = extra;
      if (this.getIntent().getBooleanExtra("is_gali_disawar", false)) {
         // Gali/Disawar markets stop taking jodi bids at close time
         LocalTime closeAt = this.parseTime(this.closeTime);
         // The check uses not-before, so the market is closed at the close minute itself. With a
         // close time of "11:30 PM", a bid attempt at 23:30:00 is refused.
         if (closeAt != null && !LocalTime.now().isBefore(closeAt)) {
            String message = this.getString(R.string.gali_jodi_closed);
            this.showToast(message);
            // The return skips view binding, so a finishing activity never gets listeners or
            // timers.
            this.finish();
            return;
         }
      } else {
         // Other markets stop taking jodi bids once the open session starts
         LocalTime now = LocalTime.now();
         LocalTime openAt = this.parseTime(this.openTime);
         // Reaching the open time exactly also counts as closed.
         if (openAt != null && (now.isAfter(openAt) || now.equals(openAt))) {
            String message = "Jodi betting requires Open session. Market is closed.";
            this.showToast(message);
            this.finish();
            return;
         }
      }

      this.backButton = (ImageView)this.findViewById(R.id.btnBack);
      this.gameNameView = (TextView)this.findViewById(R.id.tvGameName);
      this.timerView = (TextView)this.findViewById(R.id.tvTimer);
      this.walletBalanceView = (TextView)this.findViewById(R.id.tvWalletBalance);
      this.dateView = (TextView)this.findViewById(R.id.tvDate);
      this.jodiInput = (EditText)this.findViewById(R.id.etJodi);
      this.pointsInput = (EditText)this.findViewById(R.id.etPoints);
      this.addButton = (Button)this.findViewById(R.id.btnAdd);
      this.bidsRecyclerView = (RecyclerView)this.findViewById(R.id.rvBids);
      this.emptyBidsView = (TextView)this.findViewById(R.id.tvEmptyBids);
      this.totalBidsView = (TextView)this.findViewById(R.id.tvTotalBids);
      this.totalPointsView = (TextView)this.findViewById(R.id.tvTotalPoints);
      this.submitButton = (Button)this.findViewById(R.id.btnSubmit);
      Locale locale = Locale.getDefault();
      // For example, "kalyan" becomes "KALYAN, JODI", upper-cased in the device locale.
      this.gameNameView.setText(this.gameName.toUpperCase(locale).concat(", JODI"));
      DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
      this.dateView.setText(dateFormat.format(new Date()));
      // The balance is fetched only when a mobile number is stored, and the job receives the
      // trimmed number together with this activity.
      String mobile = this.prefManager.getUserMobile();
      if (mobile != null) {
         String trimmedMobile = StringsKt.trim(mobile).toString();
         if (trimmedMobile != null) {
            // Runs on the IO dispatcher in a newly created scope.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchJodiBalanceJob(trimmedMobile, this));
         }
      }

      ActivityThemeKt.applyActivityTheme(this);
      this.backButton.setOnClickListener(v -> this.finish());
      this.addButton.setOnClickListener(new ViewClickHandler(11, this));
      this.submitButton.setOnClickListener(new ActionClickListener(4, this));
      // The adapter shares the activity's list, and BidDeleteCallback is given this activity.
      this.bidsAdapter = new BidsAdapter(this.bids, new BidDeleteCallback(this));
      this.bidsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
      this.bidsRecyclerView.setAdapter(this.bidsAdapter);
      // Count down to the open time when it is still ahead
      LocalTime openAt = this.parseTime(this.openTime);
      LocalTime current = LocalTime.now();
      // The remaining time is held in a LongRef so the timer object can read the same holder.
      Ref.LongRef remainingMillis = new Ref.LongRef();
      if (openAt != null && current.isBefore(openAt)) {
         // getSeconds drops the fraction. From 09:59:30.7 to an open time of 10:00 is 29.3 s,
         // which gives 29 s and then 29000 ms.
         long seconds = Duration.between(current, openAt).getSeconds();
         if (seconds > 0L) {
            remainingMillis.element = seconds * 1000;
         }
      }

      // If the open time has passed or could not be parsed, the screen shows a static zero and no
      // timer is created, so onDestroy has nothing to cancel.
      if (remainingMillis.element <= 0L) {
         this.timerView.setText("00:00:00");
      } else {
         this.countdownTimer = new JodiCountdownTimer(remainingMillis, this).start();
      }

      // The list starts empty here, so this shows the empty label and totals of 0.
      this.refreshBidsView();
   }

   @Override
   public final void onBackPressed() {
      this.finish();
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // Cancelling stops further ticks from writing to the views of a destroyed activity.
      CountDownTimer timer = this.countdownTimer;
      if (timer != null) {
         timer.cancel();
      }

   }

   /**
    * Applies the open-time rule, or the close-time rule on a Gali Disawar market, as onCreate
    * does. On false the activity is already finishing.
    */
   public final boolean canBetNow() {
      LocalTime now = LocalTime.now();
      boolean gali = this.getIntent().getBooleanExtra("is_gali_disawar", false);
      // For a Gali Disawar market the close time replaces the open time, with the same at-or-after
      // test that onCreate uses. An unparseable time lets the bid through.
      LocalTime openAt = this.parseTime(this.openTime);
      if (gali) {
         openAt = this.parseTime(this.closeTime);
      }
      if (openAt != null && (now.isAfter(openAt) || now.equals(openAt))) {
         // The two market kinds get different messages; this one is worded differently from
         // onCreate's open-session text.
         this.showToast(gali ? this.getString(R.string.gali_jodi_closed) : "Open session is closed! Jodi betting requires Open session.");
         this.finish();
         return false;
      }

      return true;
   }

   public final void refreshBidsView() {
      if (this.bids.isEmpty()) {
         // Exactly one of the empty label and the list is
         // shown.
         this.emptyBidsView.setVisibility(View.VISIBLE);
         this.bidsRecyclerView.setVisibility(View.GONE);
      } else {
         this.emptyBidsView.setVisibility(View.GONE);
         this.bidsRecyclerView.setVisibility(View.VISIBLE);
      }

      // The bid count is the list size, with no grouping of repeated jodis.
      this.totalBidsView.setText(String.valueOf(this.bids.size()));
      int totalPoints = 0;

      for (Bid bid : this.bids) {
         // This is an integer sum; bids of 50 and 120 give 170.
         totalPoints += bid.amount;
      }

      this.totalPointsView.setText(String.valueOf(totalPoints));
      // Highlight the total when it exceeds the available points
      if (totalPoints > this.pointsLimit) {
         this.totalPointsView.setTextColor(-769226);
      } else {
         this.totalPointsView.setTextColor(Color.BLACK);
      }

   }

   public final LocalTime parseTime(String time) {
      try {
         // Input is trimmed and upper-cased with the English locale, so "10:15 am" matches the "a"
         // pattern, which expects AM or PM.
         String trimmed = StringsKt.trim(time).toString();
         Locale locale = Locale.ENGLISH;
         String upper = trimmed.toUpperCase(locale);
         // Formatters are tried in order and the first success wins. "9:05 PM" matches "h:mm a".
         // "21:05" fails both 12-hour patterns and matches "HH:mm". "9:05" matches "H:mm".
         List<DateTimeFormatter> formatters = List.of(DateTimeFormatter.ofPattern("h:mm a", locale), DateTimeFormatter.ofPattern("hh:mm a", locale), DateTimeFormatter.ofPattern("HH:mm", locale), DateTimeFormatter.ofPattern("H:mm", locale));

         for (DateTimeFormatter formatter : formatters) {
            try {
               // A failed parse falls through to the next formatter rather than leaving the
               // method.
               return LocalTime.parse(upper, formatter);
            } catch (Exception ignored) {
               // try the next format
            }
         }
      } catch (Exception ignored) {
      }

      // Null means none of the formats matched or the string could not be prepared. Callers treat
      // null as having no time limit.
      return null;
   }

   public final void showToast(String message) {
      Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
   }

   /**
    * Renders the activity's bid list directly, with one row per bid.
    */
   public final class BidsAdapter extends RecyclerView.Adapter<BidsAdapter.BidViewHolder> {
      public final List<Bid> bids;
      /**
       * The constructor stores a BidDeleteCallback here, so that class must be a Function1 from
       * String to Unit.
       */
      public final Function1<String, Unit> onDelete;

      @Override
      public BidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // Passing false for attach leaves adding the row to the parent to the RecyclerView.
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jodi_bid, parent, false);
         return new BidViewHolder(view);
      }

      @Override
      public void onBindViewHolder(BidViewHolder holder, int position) {
         Bid bid = this.bids.get(position);
         // The jodi digits are shown exactly as stored, and the type cell is always "JODI".
         holder.jodiText.setText(bid.digit);
         holder.pointsText.setText(String.valueOf(bid.amount));
         holder.gameTypeText.setText("JODI");
         // Holders are recycled, so the listener is replaced on every bind. Otherwise a reused row
         // would delete the bid it showed before.
         holder.deleteButton.setOnClickListener(new DeleteBidListener(this, 3, bid));
      }

      @Override
      public int getItemCount() {
         // The count is read live from the shared list, so list changes must be followed by an
         // adapter notification before the RecyclerView sees them.
         return this.bids.size();
      }

      public BidsAdapter(ArrayList<Bid> bids, BidDeleteCallback onDelete) {
         super();
         this.bids = bids;
         this.onDelete = onDelete;
      }

      public final class BidViewHolder extends RecyclerView.ViewHolder {
         public final ImageView deleteButton;
         public final TextView jodiText;
         public final TextView pointsText;
         public final TextView gameTypeText;
         public static final int DEFAULT_FLAG = 0;

         /**
          * The four views are looked up once per holder and reused on every bind.
          */
         public BidViewHolder(View view) {
            super(view);
            this.jodiText = (TextView)view.findViewById(R.id.tvJodi);
            this.pointsText = (TextView)view.findViewById(R.id.tvPoints);
            this.gameTypeText = (TextView)view.findViewById(R.id.tvGameTypeCell);
            this.deleteButton = (ImageView)view.findViewById(R.id.btnDelete);
         }
      }
   }
}
