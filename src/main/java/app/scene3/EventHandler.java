/*
 * Reacts to session results for a LoadingScene by setting its pendingStep, storing owner data, or
 * showing an error dialog whose ChoiceHandler sets the step later. onError and onResponse share
 * three codes, 1000, 1006 and 1120, paired with choices 0, 1 and 2. So a failure on code 1006 ends
 * with pendingStep 3 once the dialog's listener fires. Code 1120 also keeps a list of clock
 * samples on the scene. When the two latest samples agree, it rebuilds the game's server and local
 * clocks from the means of all samples. loadingScene must be assigned before either callback runs.
 */
package app.scene3;

import app.text.StringTable;
import app.config.GameState;
import app.mathutil.GameClock;
import app.mathutil.MathUtil;
import app.mathutil.Timestamp;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;

public final class EventHandler extends BaseHandler {
    public LoadingScene loadingScene = (LoadingScene) EventHandler.placeholder;
    public GameState game = (GameState) EventHandler.placeholder;

    /**
     * Caches the GameState singleton, whose clock and serverTime case 1120 reads for its seed
     * sample.
     */
    public EventHandler() {
        game = GameState.getInstance();
    }

    @Override
    public void onError(int action) {
        // Failures without a server message: each known code shows a dialog with a looked-up title
        // and the same looked-up body text, and unknown codes are ignored.
        switch (action) {
            case 1000:
                ChoiceHandler cb = new ChoiceHandler();
                cb.configure(loadingScene, 0);
                Text title = StringTable.lookup(259566);
                Text msg = StringTable.lookup(259564);
                new GameDialog().showWithListener(title, msg, 0, cb);
                return;
            case 1006:
                ChoiceHandler cb2 = new ChoiceHandler();
                cb2.configure(loadingScene, 1);
                Text title2 = StringTable.lookup(259575);
                Text msg2 = StringTable.lookup(259564);
                new GameDialog().showWithListener(title2, msg2, 0, cb2);
                return;
            case 1120:
                ChoiceHandler cb3 = new ChoiceHandler();
                cb3.configure(loadingScene, 2);
                Text title3 = StringTable.lookup(259566);
                Text msg3 = StringTable.lookup(259564);
                new GameDialog().showWithListener(title3, msg3, 0, cb3);
                return;
            default:
                return;
        }
    }

    @Override
    public void onResponse(Response response) {
        // Results are dispatched on response.code, and unlisted codes do nothing.
        switch (response.code) {
            case 1000:
                OwnerHolder data = (OwnerHolder) response;
                // A non-negative status counts as success, and the owner object is handed to the
                // scene before step 12 is set.
                if (data.status >= 0) {
                    loadingScene.pendingData = data.owner;
                    loadingScene.pendingStep = 12;
                    return;
                } else {
                    ChoiceHandler cb = new ChoiceHandler();
                    cb.configure(loadingScene, 0);
                    Text title = StringTable.lookup(259566);
                    Text msg = data.message;
                    new GameDialog().showWithListener(title, msg, 0, cb);
                    return;
                }
            case 1006:
                // Success moves straight to step 10, and failure shows a dialog with choice 1,
                // which leads to step 3 when its listener fires.
                if (response.status >= 0) {
                    loadingScene.pendingStep = 10;
                    return;
                } else {
                    ChoiceHandler cb2 = new ChoiceHandler();
                    cb2.configure(loadingScene, 1);
                    Text title2 = StringTable.lookup(259575);
                    Text msg2 = response.message;
                    new GameDialog().showWithListener(title2, msg2, 0, cb2);
                    return;
                }
            case 1120:
                OwnerHolder holder = (OwnerHolder) response;
                if (holder.status >= 0) {
                    // An empty list is seeded with the clock reading and serverTime already held
                    // in GameState, so the first reply has a baseline to compare against.
                    if (loadingScene.samples.size() == 0) {
                        SamplePoint pt = new SamplePoint();
                        pt.timestamp = game.clock.now();
                        pt.value = game.serverTime;
                        loadingScene.samples.add(pt);
                    }
                    Text key = new Text();
                    key.value = "serverTime";
                    // Only a reply that carries a serverTime field adds a sample, timed by a fresh
                    // GameClock.
                    if (holder.owner.has(key)) {
                        SamplePoint pt2 = new SamplePoint();
                        pt2.timestamp = new GameClock().now();
                        pt2.value = holder.owner.getInt(key);
                        loadingScene.samples.add(pt2);
                    }
                    ObjectList samples = loadingScene.samples;
                    // Reads the last two samples; if the owner lacks serverTime and the list had
                    // just been seeded, size is 1 and the comparison waits for another sample.
                    int idx = samples.size() - 1;
                    if (idx < 1) {
                        loadingScene.pendingStep = 12;
                        return;
                    }
                    SamplePoint last = (SamplePoint) samples.get(idx);
                    SamplePoint prev = (SamplePoint) samples.get(idx - 1);
                    // diff1 is the server-side change and diff2 the local change between the two
                    // latest samples. For example, prev (timestamp 100, value 5000) and last (105,
                    // 5006) give diff1 6 and diff2 5, a gap of 1, so they are accepted. With last
                    // at (105, 5010) the gap is 5, which leads to step 12.
                    int diff1 = MathUtil.abs(prev.value - last.value);
                    int diff2 = MathUtil.abs(prev.timestamp - last.timestamp);
                    // Accept the samples only when the local and server deltas agree within 2.
                    if (MathUtil.abs(diff2 - diff1) <= 2) {
                        ObjectList samples2 = loadingScene.samples;
                        int n = samples2.size();
                        Timestamp timestamps = new Timestamp();
                        Timestamp values = new Timestamp();
                        // Every stored sample is summed, including the seed, not only the two that
                        // were compared.
                        for (int i = 0; i < n; i++) {
                            SamplePoint pt3 = (SamplePoint) samples2.get(i);
                            timestamps.add(pt3.timestamp);
                            values.add(pt3.value);
                        }
                        // Both sums are divided by the sample count: the means of the local and
                        // server times.
                        timestamps.divide(n);
                        values.divide(n);
                        GameState state = GameState.getInstance();
                        // The mean server value becomes serverTime, and both clocks are replaced
                        // by new GameClock objects rather than adjusted.
                        state.serverTime = values.asInt();
                        state.clock = new GameClock();
                        // The mean is turned into text with three zeros appended before parsing,
                        // so a mean of 5003 is set as 5003000, the value scaled by 1000.
                        Timestamp timeline = Timestamp.parse(Text.valueOf(values.asInt()).append(new Text("000")));
                        state.clock.set(timeline);
                        state.localClock = new GameClock();
                        Timestamp clock = Timestamp.parse(Text.valueOf(timestamps.asInt()).append(new Text("000")));
                        state.localClock.set(clock);
                        // A successful sync leads to step 3. A mismatch falls through to step 12
                        // and keeps the samples, so the next reply is compared against them.
                        loadingScene.pendingStep = 3;
                        return;
                    }
                    loadingScene.pendingStep = 12;
                    return;
                }
                // A failed 1120 reply shows a dialog with its own title and the server's message,
                // using choice 2, which leads to step 12.
                ChoiceHandler cb3 = new ChoiceHandler();
                cb3.configure(loadingScene, 2);
                Text title3 = StringTable.lookup(259562);
                Text msg3 = holder.message;
                new GameDialog().showWithListener(title3, msg3, 0, cb3);
                return;
            case 10900:
                // When the game's notice list is non-empty, a notice view is set up first; step 1
                // is set either way.
                if (loadingScene.game.noticeList.notices.size() > 0) {
                    m.notice.ui.ServerNoticeForm view4 = new m.notice.ui.ServerNoticeForm();
                    view4.setupNoticeView(false);
                }
                loadingScene.pendingStep = 1;
                return;
            default:
                return;
        }
    }
}
