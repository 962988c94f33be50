/*
 * Binds SessionAdapter rows one at a time against OPosConfig and OPosSession lists built in
 * memory, then reads each row's two buttons. Every bind makes a fresh adapter over the same lists,
 * so a test can change the lists and bind again. The create and open callbacks record config ids
 * in created and opened, which tests check after a click. The user id stored in SharedData decides
 * which sessions count as the signed-in user's.
 */
package com.ixverio.mobile.android_pos_v12.addons.Session.Adapter;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixverio.mobile.android_pos_v12.data.OPosConfig;
import com.ixverio.mobile.android_pos_v12.data.OPosSession;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SessionAdapter's button labels, set from each config's sessions, the user and cash control. */
@RunWith(RobolectricTestRunner.class)
public class SessionAdapterTest {

    /**
     * Stored as the signed-in user's id; OTHER_USER marks sessions of someone else.
     */
    private static final int USER = 2;
    private static final int OTHER_USER = 6;

    private AppCompatActivity activity;
    /**
     * Config n is added at position n-1 in every test, so row positions follow config ids.
     */
    private final List<OPosConfig> configs = new ArrayList<>();
    private final List<OPosSession> sessions = new ArrayList<>();
    /**
     * Config ids passed to the create-session callback.
     */
    private final List<Integer> created = new ArrayList<>();
    /**
     * Config ids passed to the open-session callback.
     */
    private final List<Integer> opened = new ArrayList<>();

    @Before
    public void signIn() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SharedData.setID(activity, String.valueOf(USER));
    }

    @Test
    public void labelsFollowTheStateTheUserAndCashControl() {
        config(1, true);
        session(1, USER, "opening_control");
        config(2, true);
        session(2, USER, "closing_control");
        config(3, true);
        session(3, USER, "opened");
        config(4, true);
        session(4, OTHER_USER, "opened");
        config(5, true);
        session(5, USER, "closed");
        session(5, USER, "opened");
        config(6, false);
        session(6, USER, "opening_control");
        config(7, false);
        session(7, USER, "opened");
        config(8, false);
        session(8, OTHER_USER, "opened");
        config(9, false);

        assertRow(0, "Open Session", null);
        // A closing_control session shows only the validate button.
        assertRow(1, null, "Validate Closing & Post Entries");
        // The user's own opened session offers resume and close.
        assertRow(2, "Resume Session", "Close Session");
        // Another user's opened session leaves the row offering a new one.
        assertRow(3, "New Session", null);
        // A closed session leaves the row to a later one of the config.
        assertRow(4, "Resume Session", "Close Session");
        // Without cash control the control states are not shown.
        assertRow(5, "New Session", null);
        assertRow(6, "Resume Session", "Close Session");
        assertRow(7, "New Session", null);
        // Config 9 has no session at all.
        assertRow(8, "New Session", null);
    }

    @Test
    public void newSessionIsRefusedWhileTheUserHasOneOpenOnTheConfig() {
        config(1, true);
        // Another user's opened session comes first, so the row offers New Session.
        session(1, OTHER_USER, "opened");
        session(1, USER, "opened");
        SessionAdapter.MyViewHolder row = bind(0);
        // The row still offers New Session though the user's opened session comes second.
        assertEquals("New Session", row.btnConfigState.getText().toString());
        // The click finds the user's opened session, shows the toast and never reaches the create
        // callback.
        row.btnConfigState.performClick();
        assertEquals("Another session is already opened for this point of sale.", ShadowToast.getTextOfLatestToast());
        assertTrue(created.isEmpty());

        // With the sessions gone, a fresh bind lets the same click reach the create callback.
        sessions.clear();
        bind(0).btnConfigState.performClick();
        assertEquals(1, created.size());
    }

    @Test
    public void rowsActOnTheirOwnConfigAndARecycledRowStartsAfresh() {
        config(1, false);
        session(1, USER, "opened");
        config(2, false);
        session(2, USER, "opened");
        config(3, true);
        session(3, USER, "opening_control");
        config(4, true);
        session(4, USER, "opening_control");
        config(5, true);
        session(5, USER, "closing_control");
        config(6, true);
        // Row 1 is config 2, opened without cash control: resuming stores config 2 as the current
        // config.
        bind(1).btnConfigState.performClick();
        assertEquals(2, SharedData.getConfigId(activity));
        // Row 3 is config 4 in opening_control: its button passes config 4 to the open callback.
        bind(3).btnConfigState.performClick();
        assertEquals(Collections.singletonList(4), opened);

        // Rebinding a closing_control row's holder to config 6, which has no session, must undo
        // the visibility and labels the earlier bind set.
        SessionAdapter.MyViewHolder row = bind(4);
        adapter().onBindViewHolder(row, 5);
        assertEquals(View.VISIBLE, row.btnConfigState.getVisibility());
        assertEquals("New Session", row.btnConfigState.getText().toString());
        assertEquals(View.GONE, row.btnCloseSession.getVisibility());
    }

    /** The config button's and the close button's labels; null for a hidden button. */
    private void assertRow(int position, String configLabel, String closeLabel) {
        SessionAdapter.MyViewHolder row = bind(position);
        // A hidden button reads as null, so one call checks both text and visibility.
        assertEquals(configLabel, row.btnConfigState.getVisibility() == View.VISIBLE ? row.btnConfigState.getText().toString() : null);
        assertEquals(closeLabel, row.btnCloseSession.getVisibility() == View.VISIBLE ? row.btnCloseSession.getText().toString() : null);
    }

    private SessionAdapter adapter() {
        // Only the create and open callbacks record anything; the others do nothing.
        return new SessionAdapter(configs, sessions, activity, () -> { }, (config, cashControl) -> { },
                (config, cashControl) -> created.add(config), (session, name, config) -> opened.add(config), () -> { });
    }

    private SessionAdapter.MyViewHolder bind(int position) {
        SessionAdapter adapter = adapter();
        // A FrameLayout parent is enough to inflate one row; view type 0 is passed.
        SessionAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private void config(int id, boolean cashControl) {
        Map<String, Object> row = new HashMap<>();
        row.put("id", id);
        row.put("name", "Shop " + id);
        OPosConfig config = new OPosConfig();
        config.setData(row);
        config.setCashControl(cashControl);
        configs.add(config);
    }

    private void session(int config, int user, String state) {
        Map<String, Object> row = new HashMap<>();
        // Ids and names number from 1 in insertion order; config_id and user_id are id-and-name
        // pairs in the shape of Odoo many2one values.
        row.put("id", sessions.size() + 1);
        row.put("name", "POS/" + (sessions.size() + 1));
        row.put("config_id", new Object[]{config, "Shop " + config});
        row.put("user_id", new Object[]{user, "User " + user});
        row.put("state", state);
        OPosSession session = new OPosSession();
        session.setData(row);
        sessions.add(session);
    }
}
