/*
 * Runs a betting screen where the user collects three-digit panas into a list, sees per-type
 * counts and a points total, and watches a countdown to the current session's cut-off. onCreate
 * reads the market name, type, open and close times and session flags from the intent, works out
 * which of the Open and Close sessions is still available, binds the views and attaches listeners
 * defined in other classes. The panas list is shared by PanaAdapter, which draws each bid as a
 * tinted chip in a six-column grid, and by updateSummary, which recomputes counts and totals from
 * it. sessionState picks the time that restartCountdown counts toward, and SessionTimer moves it
 * from Open to Close or ends the screen when that time passes.
 */
package com.renverex.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bidding.ActionClickListener;
import app.bidding.ActivityThemeKt;
import app.bidding.BaseActivity;
import app.bidding.FetchSpdpTpBalanceJob;
import app.bidding.PanaBid;
import app.bidding.PanaRemoveListener;
import app.bidding.PointsTextWatcher;
import app.bidding.SpdpTpActionListener;
import app.bidding.SpdpTpSubmitListener;
import app.bidding.RemoveChipClickListener;

import app.prefs.UserSessionStore;

import com.renverex.R;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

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

/**
 * Every view field starts null and is filled in onCreate; methods other than updateSummary check
 * for null before use and throw Kotlin's uninitialized-property exception, naming the field.
 */
public final class SPDPTPActivity extends BaseActivity {
    public ImageView btnBack;
    public TextView tvGameName;

    public TextView tvGameType;
    public TextView tvTimer;
    public TextView tvDate;
    public LinearLayout sessionPillContainer;
    public TextView tvSessionPill;
    public CheckBox cbSinglePana;
    public CheckBox cbDoublePana;
    public CheckBox cbTriplePana;
    public EditText etDigit;
    public Button btnFetchPanas;
    public TextView btnClearAll;
    public RecyclerView rvPanas;
    public TextView tvEmptyPanas;
    public TextView tvPanaCount;
    public TextView tvPanaBreakdown;
    public EditText etPoints;
    public TextView tvTotalPreview;
    public TextView tvWalletBalance;
    public TextView tvTotalBids;
    public TextView tvTotalPoints;
    public Button btnSubmit;
    public UserSessionStore prefManager;
    public PanaAdapter panaAdapter;
    /**
     * Compared against the computed total in updateSummary; while it holds its default of 0.0, any
     * positive total is drawn in the warning colour.
     */
    public double pointLimit;
    /**
     * When true, onCreate sets sessionState to Open after all time checks, whatever the clock
     * says.
     */
    public boolean forceOpenSessionOnly;
    /**
     * Both availability flags start true and are cleared in onCreate once the clock reaches the
     * matching time, and again by SessionTimer.onFinish; updateSessionPill dims the pill when both
     * are false.
     */
    public boolean openSessionAvailable = true;
    public boolean closeSessionAvailable = true;

    // Pana lists keyed by digit
    public static final Map<Integer, List<String>> singlePanas = MapsKt.mapOf(
            new Pair(1, CollectionsKt.listOf(new String[]{"128", "137", "146", "236", "245", "290", "380", "470", "489", "560", "579", "678"})),
            new Pair(2, CollectionsKt.listOf(new String[]{"129", "138", "147", "156", "237", "246", "345", "390", "480", "570", "589", "679"})),
            new Pair(3, CollectionsKt.listOf(new String[]{"120", "139", "148", "157", "238", "247", "256", "346", "490", "580", "670", "689"})),
            new Pair(4, CollectionsKt.listOf(new String[]{"130", "149", "158", "167", "239", "248", "257", "347", "356", "590", "680", "789"})),
            new Pair(5, CollectionsKt.listOf(new String[]{"140", "159", "168", "230", "249", "258", "267", "348", "357", "456", "690", "780"})),
            new Pair(6, CollectionsKt.listOf(new String[]{"123", "150", "169", "178", "240", "259", "268", "349", "358", "367", "457", "790"})),
            new Pair(7, CollectionsKt.listOf(new String[]{"124", "160", "179", "250", "269", "278", "340", "359", "368", "458", "467", "890"})),
            new Pair(8, CollectionsKt.listOf(new String[]{"125", "134", "170", "189", "260", "279", "350", "369", "378", "459", "468", "567"})),
            new Pair(9, CollectionsKt.listOf(new String[]{"126", "135", "180", "234", "270", "289", "360", "379", "450", "469", "478", "568"})),
            new Pair(0, CollectionsKt.listOf(new String[]{"127", "136", "145", "190", "235", "280", "370", "389", "460", "479", "569", "578"}))
    );
    /**
     * Same layout as singlePanas, with nine entries per digit; for example 1+0+0 = 1 sits under
     * key 1.
     */
    public static final Map<Integer, List<String>> doublePanas = MapsKt.mapOf(
            new Pair(1, CollectionsKt.listOf(new String[]{"100", "119", "155", "227", "335", "344", "399", "588", "669"})),
            new Pair(2, CollectionsKt.listOf(new String[]{"110", "200", "228", "255", "336", "499", "660", "688", "778"})),
            new Pair(3, CollectionsKt.listOf(new String[]{"166", "229", "300", "337", "355", "445", "599", "779", "788"})),
            new Pair(4, CollectionsKt.listOf(new String[]{"112", "220", "266", "338", "400", "446", "455", "699", "770"})),
            new Pair(5, CollectionsKt.listOf(new String[]{"113", "122", "177", "339", "366", "447", "500", "799", "889"})),
            new Pair(6, CollectionsKt.listOf(new String[]{"114", "600", "277", "330", "448", "466", "556", "880", "899"})),
            new Pair(7, CollectionsKt.listOf(new String[]{"115", "133", "188", "223", "377", "449", "557", "566", "700"})),
            new Pair(8, CollectionsKt.listOf(new String[]{"116", "224", "233", "288", "440", "477", "558", "800", "990"})),
            new Pair(9, CollectionsKt.listOf(new String[]{"117", "144", "199", "225", "388", "559", "577", "667", "900"})),
            new Pair(0, CollectionsKt.listOf(new String[]{"118", "226", "244", "299", "334", "488", "550", "668", "677"}))
    );
    /**
     * One entry per digit; 7+7+7 = 21 ends in 1, so 777 sits under key 1, just as 1+2+8 = 11 puts
     * 128 under key 1 in singlePanas.
     */
    public static final Map<Integer, List<String>> triplePanas = MapsKt.mapOf(
            new Pair(0, CollectionsKt.listOf("000")),
            new Pair(1, CollectionsKt.listOf("777")),
            new Pair(2, CollectionsKt.listOf("444")),
            new Pair(3, CollectionsKt.listOf("111")),
            new Pair(4, CollectionsKt.listOf("888")),
            new Pair(5, CollectionsKt.listOf("555")),
            new Pair(6, CollectionsKt.listOf("222")),
            new Pair(7, CollectionsKt.listOf("999")),
            new Pair(8, CollectionsKt.listOf("666")),
            new Pair(9, CollectionsKt.listOf("333"))
    );

    /**
     * Passed by reference to PanaAdapter, so the grid and updateSummary read the same list; code
     * that changes it must also notify the adapter and call updateSummary to keep both in step.
     */
    public final ArrayList<PanaBid> panas = new ArrayList<>();
    /**
     * Only "Open" or "Close" is assigned in this code; any other value would be treated as Close
     * by updateSessionPill and restartCountdown.
     */
    public String sessionState = "Open";
    public String gameName = "";
    public String gameType = "";
    public String openTime = "";
    public String closeTime = "";
    /**
     * Holds the current countdown so restartCountdown and onDestroy can cancel it; after a restart
     * that finds no time left, it still refers to the cancelled timer.
     */
    public CountDownTimer timer;

    // Reads an API response into a (success, message) pair
    public static final Pair<Boolean, String> parseResponse(SPDPTPActivity activity, Response response) {
        // When response.isSuccessful() is false, the result is always (false, "Failed: " + response.message()) and
        // the body is not read.
        Pair<Boolean, String> result;
        // A non-2xx response yields false plus the HTTP reason phrase, without reading the body.
        if (!response.isSuccessful()) {
            result = new Pair<>(Boolean.FALSE, "Failed: " + response.message());
        } else {
            Object body = response.body();
            // A body that is not a Map, or a Map lacking a Boolean "success", counts as success;
            // for example {"success": false, "message": "Low balance"} gives (false, "Low
            // balance"), while a bare list body gives (true, null).
            Map map = body instanceof Map ? (Map) body : null;
            Object success = map != null ? map.get("success") : null;
            Boolean successFlag = success instanceof Boolean ? (Boolean) success : null;
            boolean ok = successFlag != null ? successFlag : true;
            Object message = map != null ? map.get("message") : null;
            String text = message instanceof String ? (String) message : null;
            result = new Pair<>(ok, text);
        }
        return result;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sp_dp_tp);
        this.prefManager = new UserSessionStore(this);
        // The value read here is discarded.
        getIntent().getIntExtra("game_id", 0);
        String stringExtra = getIntent().getStringExtra("game_name");
        if (stringExtra == null) {
            stringExtra = "Market";
        }

        this.gameName = stringExtra;
        String stringExtra2 = getIntent().getStringExtra("game_type");
        if (stringExtra2 == null) {
            stringExtra2 = "SP DP TP";
        }

        this.gameType = stringExtra2;
        String stringExtra3 = getIntent().getStringExtra("open_time");
        if (stringExtra3 == null) {
            stringExtra3 = "";
        }

        this.openTime = stringExtra3;
        stringExtra3 = getIntent().getStringExtra("close_time");
        if (stringExtra3 == null) {
            stringExtra3 = "";
        }

        this.closeTime = stringExtra3;
        this.forceOpenSessionOnly = getIntent().getBooleanExtra("force_open_session_only", false);
        // close_session_only is honoured only when the open-only override is off; it starts the
        // screen on the Close session with Open marked unavailable.
        if (getIntent().getBooleanExtra("close_session_only", false) && !this.forceOpenSessionOnly) {
            this.openSessionAvailable = false;
            this.sessionState = "Close";
        }

        LocalTime now = LocalTime.now();
        LocalTime openLocalTime = this.parseTime(this.openTime);
        LocalTime closeLocalTime = this.parseTime(this.closeTime);
        // A session closes at its exact time as well as after it; an empty or unparseable time
        // gives null and leaves that session available.
        if (openLocalTime != null && (now.isAfter(openLocalTime) || Intrinsics.areEqual(now, openLocalTime))) {
            this.openSessionAvailable = false;
        }

        if (closeLocalTime != null && (now.isAfter(closeLocalTime) || Intrinsics.areEqual(now, closeLocalTime))) {
            this.closeSessionAvailable = false;
        }

        // Only a lone remaining session changes the state; with both available the initial state
        // stands, and with neither it is left as is and the pill is later dimmed. Example: open
        // 10:00 AM, close 12:00 PM, now 11:00 gives Open unavailable, Close available, so
        // sessionState becomes Close.
        if (this.openSessionAvailable || this.closeSessionAvailable) {
            if (!this.openSessionAvailable && this.closeSessionAvailable) {
                this.sessionState = "Close";
            } else if (this.openSessionAvailable && !this.closeSessionAvailable) {
                this.sessionState = "Open";
            }
        }

        // Applied after the time checks so it wins even when the open time has already passed.
        if (this.forceOpenSessionOnly) {
            this.sessionState = "Open";
        }

        View findViewById = this.findViewById(R.id.btnBack);
        this.btnBack = (ImageView) findViewById;
        findViewById = this.findViewById(R.id.tvGameName);
        this.tvGameName = (TextView) findViewById;
        findViewById = this.findViewById(R.id.tvGameType);
        this.tvGameType = (TextView) findViewById;
        findViewById = this.findViewById(R.id.tvTimer);
        this.tvTimer = (TextView) findViewById;
        findViewById = this.findViewById(R.id.tvDate);
        this.tvDate = (TextView) findViewById;
        findViewById = this.findViewById(R.id.sessionPillContainer);
        this.sessionPillContainer = (LinearLayout) findViewById;
        findViewById = this.findViewById(R.id.tvSessionPill);
        this.tvSessionPill = (TextView) findViewById;
        findViewById = this.findViewById(R.id.cbSinglePana);
        this.cbSinglePana = (CheckBox) findViewById;
        findViewById = this.findViewById(R.id.cbDoublePana);
        this.cbDoublePana = (CheckBox) findViewById;
        findViewById = this.findViewById(R.id.cbTriplePana);
        this.cbTriplePana = (CheckBox) findViewById;
        findViewById = this.findViewById(R.id.etDigit);
        this.etDigit = (EditText) findViewById;
        findViewById = this.findViewById(R.id.btnFetchPanas);
        this.btnFetchPanas = (Button) findViewById;
        findViewById = this.findViewById(R.id.btnClearAll);
        this.btnClearAll = (TextView) findViewById;
        findViewById = this.findViewById(R.id.rvPanas);
        this.rvPanas = (RecyclerView) findViewById;
        findViewById = this.findViewById(R.id.tvEmptyPanas);
        this.tvEmptyPanas = (TextView) findViewById;
        findViewById = this.findViewById(R.id.tvPanaCount);
        this.tvPanaCount = (TextView) findViewById;
        findViewById = this.findViewById(R.id.tvPanaBreakdown);
        this.tvPanaBreakdown = (TextView) findViewById;
        findViewById = this.findViewById(R.id.etPoints);
        this.etPoints = (EditText) findViewById;
        findViewById = this.findViewById(R.id.tvTotalPreview);
        this.tvTotalPreview = (TextView) findViewById;
        findViewById = this.findViewById(R.id.tvWalletBalance);
        this.tvWalletBalance = (TextView) findViewById;
        findViewById = this.findViewById(R.id.tvTotalBids);
        this.tvTotalBids = (TextView) findViewById;
        findViewById = this.findViewById(R.id.tvTotalPoints);
        this.tvTotalPoints = (TextView) findViewById;
        findViewById = this.findViewById(R.id.btnSubmit);
        this.btnSubmit = (Button) findViewById;
        UserSessionStore prefManager = this.prefManager;
        if (prefManager != null) {
            String userMobile = prefManager.getUserMobile();
            String phoneNumber = userMobile != null ? StringsKt.trim(userMobile).toString() : null;
            if (phoneNumber != null) {
                // Runs only when a mobile number is stored; the trimmed number and this activity
                // go to FetchSpdpTpBalanceJob on a coroutine scope built on the IO dispatcher, so
                // it may finish after the views below are set up.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchSpdpTpBalanceJob(phoneNumber, this));
            }

            TextView textView = this.tvGameName;
            CharSequence title;
            if (textView != null) {
                String upperName = this.gameName.toUpperCase(Locale.getDefault());
                String upperType = this.gameType.toUpperCase(Locale.getDefault());
                // With the defaults this reads "MARKET SP DP TP"; trim removes the joining space
                // when the type is blank.
                title = StringsKt.trim(upperName + " " + upperType).toString();
                textView.setText(title);
                textView = this.tvGameType;
                if (textView != null) {
                    textView.setText("Select pana types and enter digit");
                    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    TextView dateView = this.tvDate;
                    if (dateView != null) {
                        dateView.setText(dateFormat.format(new Date()));
                        // Called only after tvSessionPill and sessionPillContainer were bound
                        // above, since it throws when either is null.
                        this.updateSessionPill();
                        ActivityThemeKt.applyActivityTheme(this);
                        // The adapter is built over the same panas list, so later edits to the
                        // list are what the grid shows.
                        this.panaAdapter = this.new PanaAdapter(this.panas, new PanaRemoveListener(this));
                        RecyclerView recyclerView = this.rvPanas;
                        if (recyclerView != null) {
                            // Six chips per row.
                            recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
                            recyclerView = this.rvPanas;
                            if (recyclerView != null) {
                                PanaAdapter adapter = this.panaAdapter;
                                if (adapter != null) {
                                    recyclerView.setAdapter(adapter);
                                    View backView = this.btnBack;
                                    if (backView != null) {
                                        backView.setOnClickListener(new SpdpTpActionListener(this, 0));
                                        LinearLayout pillContainer = this.sessionPillContainer;
                                        if (pillContainer != null) {
                                            pillContainer.setOnClickListener(new SpdpTpSubmitListener(this, 0));
                                            textView = this.btnFetchPanas;
                                            if (textView != null) {
                                                textView.setOnClickListener(new ActionClickListener(13, this));
                                                textView = this.btnClearAll;
                                                if (textView != null) {
                                                    textView.setOnClickListener(new SpdpTpActionListener(this, 1));
                                                    textView = this.btnSubmit;
                                                    if (textView != null) {
                                                        textView.setOnClickListener(new SpdpTpSubmitListener(this, 1));
                                                        EditText pointsView = this.etPoints;
                                                        if (pointsView != null) {
                                                            pointsView.addTextChangedListener(new PointsTextWatcher(this));
                                                            // The countdown and summary run last, once every
                                                            // view they touch is bound and the points watcher is
                                                            // attached.
                                                            this.restartCountdown();
                                                            this.updateSummary();
                                                            return;
                                                        }

                                                        // Each else branch of the nested checks throws for
                                                        // the first field found null, so a missing view id
                                                        // stops onCreate at that point.
                                                        Intrinsics.throwUninitializedPropertyAccessException("etPoints");
                                                        throw null;
                                                    }

                                                    Intrinsics.throwUninitializedPropertyAccessException("btnSubmit");
                                                    throw null;
                                                }

                                                Intrinsics.throwUninitializedPropertyAccessException("btnClearAll");
                                                throw null;
                                            }

                                            Intrinsics.throwUninitializedPropertyAccessException("btnFetchPanas");
                                            throw null;
                                        }

                                        Intrinsics.throwUninitializedPropertyAccessException("sessionPillContainer");
                                        throw null;
                                    }

                                    Intrinsics.throwUninitializedPropertyAccessException("btnBack");
                                    throw null;
                                }

                                Intrinsics.throwUninitializedPropertyAccessException("panaAdapter");
                                throw null;
                            }

                            Intrinsics.throwUninitializedPropertyAccessException("rvPanas");
                            throw null;
                        }

                        Intrinsics.throwUninitializedPropertyAccessException("rvPanas");
                        throw null;
                    }

                    Intrinsics.throwUninitializedPropertyAccessException("tvDate");
                    throw null;
                }

                Intrinsics.throwUninitializedPropertyAccessException("tvGameType");
                throw null;
            }

            Intrinsics.throwUninitializedPropertyAccessException("tvGameName");
            throw null;
        }

        Intrinsics.throwUninitializedPropertyAccessException("prefManager");
        throw null;
    }

    /**
     * Reads every view field directly without null checks, so it must only run after onCreate has
     * bound them.
     */
    public final void updateSummary() {
        ArrayList<PanaBid> panas = this.panas;
        int size = panas.size();
        // An empty list shows the placeholder text and hides the grid; any bid reverses that.
        if (size == 0) {
            this.tvEmptyPanas.setVisibility(View.VISIBLE);
            this.rvPanas.setVisibility(View.GONE);
        } else {
            this.tvEmptyPanas.setVisibility(View.GONE);
            this.rvPanas.setVisibility(View.VISIBLE);
        }

        // Type codes: 3 = single, 4 = double, 5 = triple pana
        int singleCount = 0;
        int doubleCount = 0;
        int tripleCount = 0;
        for (PanaBid bid : panas) {
            if (bid.type == 3) {
                singleCount++;
            }
            if (bid.type == 4) {
                doubleCount++;
            }
            if (bid.type == 5) {
                tripleCount++;
            }
        }

        // Example: two single and one triple pana give "3 Panas" and "SP: 2 | DP: 0 | TP: 1".
        this.tvPanaCount.setText(size + " Panas");
        this.tvPanaBreakdown.setText("SP: " + singleCount + " | DP: " + doubleCount + " | TP: " + tripleCount);
        this.tvTotalBids.setText(String.valueOf(size));
        int points = 0;
        // Empty or non-numeric points text counts as 0.
        Integer enteredPoints = StringsKt.toIntOrNull(this.etPoints.getText().toString());
        if (enteredPoints != null) {
            points = enteredPoints;
        }

        // Example: 3 panas at 10 points each give "3 Panas x ₹10 = ₹30" and a total of 30.
        int total = size * points;
        this.tvTotalPreview.setText(size + " Panas x \u20b9" + points + " = \u20b9" + total);
        this.tvTotalPoints.setText(String.valueOf(total));
        // The total turns to the warning colour only when it is strictly above pointLimit.
        this.tvTotalPoints.setTextColor(total > this.pointLimit ? 0xFFF44336 : Color.BLACK);
    }

    public final void updateSessionPill() {
        TextView pillText = this.tvSessionPill;
        if (pillText != null) {
            // Any state other than "Open" is shown as CLOSE.
            String sessionPills = Intrinsics.areEqual(this.sessionState, "Open") ? "OPEN" : "CLOSE";
            pillText.setText(sessionPills);
            LinearLayout pillContainer = this.sessionPillContainer;
            if (pillContainer != null) {
                // Alpha is reset first so a pill dimmed earlier regains full opacity whenever a
                // session is still available.
                pillContainer.setAlpha(1.0F);
                if (!this.openSessionAvailable && !this.closeSessionAvailable) {
                    pillContainer = this.sessionPillContainer;
                    if (pillContainer != null) {
                        pillContainer.setAlpha(0.5F);
                        return;
                    }

                    Intrinsics.throwUninitializedPropertyAccessException("sessionPillContainer");
                    return;
                }

                return;
            }

            Intrinsics.throwUninitializedPropertyAccessException("sessionPillContainer");
            return;
        }

        Intrinsics.throwUninitializedPropertyAccessException("tvSessionPill");
    }

    public final void restartCountdown() {
        // Cancelling first keeps at most one timer ticking, so a session switch never leaves the
        // old countdown running.
        CountDownTimer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }

        LocalTime now = LocalTime.now();
        // Counts toward the open time in the Open state and the close time otherwise.
        LocalTime target = this.parseTime(Intrinsics.areEqual(this.sessionState, "Open") ? this.openTime : this.closeTime);
        Ref.LongRef millisLeft = new Ref.LongRef();
        if (target != null && now.isBefore(target)) {
            // Whole seconds are kept; for example 29.6 s left gives 29 s and a 29000 ms timer,
            // while anything under one second counts as no time left.
            long seconds = Duration.between(now, target).getSeconds();
            if (seconds > 0L) {
                millisLeft.element = seconds * 1000;
            }
        }

        // A missing, unparseable or already passed target shows zeros in the warning colour and
        // starts no timer, so onFinish never runs in that case.
        if (millisLeft.element <= 0L) {
            this.tvTimer.setText("00:00:00");
            this.tvTimer.setTextColor(0xFFF44336);
            return;
        }

        // SessionTimer ticks once a second from millisLeft and calls back into this activity when
        // it ends.
        this.timer = new SessionTimer(millisLeft, this).start();
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onDestroy() {
        // Cancelling here stops onFinish from switching sessions or calling finish on a destroyed
        // screen.
        super.onDestroy();
        CountDownTimer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
    }

    // Tries each supported time format in turn; null if none matches
    public final LocalTime parseTime(String time) {
        // Input is trimmed and upper-cased in English so "10:30 am" matches the AM/PM patterns;
        // the four formatters are tried in order and the first one that parses wins.
        try {
            String trimmed = StringsKt.trim(time).toString();
            Locale locale = Locale.ENGLISH;
            String upper = trimmed.toUpperCase(locale);
            for (DateTimeFormatter formatter : CollectionsKt.listOf(new DateTimeFormatter[]{DateTimeFormatter.ofPattern("h:mm a", locale),
                    DateTimeFormatter.ofPattern("hh:mm a", locale), DateTimeFormatter.ofPattern("HH:mm", locale), DateTimeFormatter.ofPattern("H:mm", locale)})) {
                try {
                    // A failed parse only moves on to the next pattern; "14:30" fails both AM/PM
                    // patterns and is read by "HH:mm".
                    return LocalTime.parse(upper, formatter);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no pattern matches, for example on an empty string, or when the trimming
        // step itself throws.
        return null;
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Renders the bids in the activity's panas list as chips; item count and contents are read
     * live from that list.
     */
    public final class PanaAdapter extends RecyclerView.Adapter {
        public final List<PanaBid> panas;
        public final Function1<PanaBid, Unit> onRemove;

        public PanaAdapter(ArrayList<PanaBid> panas, PanaRemoveListener onRemove) {
            this.panas = panas;
            this.onRemove = onRemove;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PanaViewHolder viewHolder = (PanaViewHolder) holder;
            PanaBid panaWithType = this.panas.get(position);
            viewHolder.tvPanaNumber.setText(panaWithType.pana);
            int type = panaWithType.type;
            // Type 3, 4 and 5 get SP, DP and TP; any other code gets an empty label and a fallback
            // tint.
            String label = type != 3 ? type != 4 ? type != 5 ? "" : "TP" : "DP" : "SP";
            viewHolder.tvPanaType.setText(label);
            int color = type != 3 ? type != 4 ? type != 5 ? 0xFF666666 : 0xFF4CAF50 : 0xFF2196F3 : 0xFFFF9800;
            // mutate() gives this chip's background its own drawable state, so the tint does not
            // leak to other chips that share the same background resource.
            viewHolder.itemView.getBackground().mutate().setTint(color);
            // A new listener is set on every bind with the bid at this position, so a recycled
            // chip never removes a bid it showed earlier.
            viewHolder.btnRemove.setOnClickListener(new RemoveChipClickListener(PanaAdapter.this, 6, panaWithType));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_sp_dp_tp_chip, parent, false);
            return new PanaViewHolder(view);
        }

        @Override
        public final int getItemCount() {
            return this.panas.size();
        }

        public final class PanaViewHolder extends RecyclerView.ViewHolder {
            public final TextView tvPanaNumber;
            public final TextView tvPanaType;
            public final ImageView btnRemove;

            /**
             * Looks up the chip's three child views once per holder so binding does not search the
             * view tree again.
             */
            public PanaViewHolder(View view) {
                super(view);
                this.tvPanaNumber = (TextView) view.findViewById(R.id.tvPanaNumber);
                this.tvPanaType = (TextView) view.findViewById(R.id.tvPanaType);
                this.btnRemove = (ImageView) view.findViewById(R.id.btnRemove);
            }
        }
    }

}
