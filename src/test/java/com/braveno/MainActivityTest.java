/*
 * Robolectric tests for MainActivity's menu screen. Each test builds the activity with setup(),
 * then drives its public click handlers, drawer, dialogs and consent flow. It reads the outcome
 * from the next started intents, view visibility and the "BraveNoPrefs" preferences. Intents
 * started during setup are drained first, so next() sees only the one the current step triggers.
 * Service replies arrive on other threads, so waits go through VideoListActivityTest.idleUntil,
 * which polls the main looper.
 */
package com.braveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.draletro.PaintScreen;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.service.serviceService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Names the next started activity: its target class when the intent is explicit, otherwise its
     * action. This lets ACTION_CHOOSER, ACTION_VIEW and ACTION_SENDTO be compared the same way as
     * a screen class name.
     */
    static String next(ShadowActivity menu) {
        Intent intent = menu.getNextStartedActivity();
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void menuButtonsOpenTheirScreensAndBackLeaves() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity menu = Shadows.shadowOf(main);
        // Discards whatever the activity started during setup, so each assertion below reads the
        // intent of its own step.
        while (menu.getNextStartedActivity() != null) { }
        // A stale imagen.png in files/ lets the first step check that opening the editor from here
        // removes it.
        File leftover = new File(main.getFilesDir(), "imagen.png");
        leftover.createNewFile();

        // The click handlers are called with null for the view, and each is expected to start one
        // activity, which next() reads back.
        main.cargaEditor(null);
        assertEquals(PaintScreen.class.getName(), next(menu));
        assertFalse(leftover.exists());
        main.cargaCamara(null);
        assertEquals(CameraActivity.class.getName(), next(menu));
        main.loadProjects(null);
        assertEquals(ProjectsActivity.class.getName(), next(menu));
        main.cargaStickers(null);
        assertEquals(StickerActivity.class.getName(), next(menu));
        main.iniciaTutoriales(null);
        assertEquals(VideoListActivity.class.getName(), next(menu));
        main.launchImagePicker();
        assertEquals(Intent.ACTION_CHOOSER, next(menu));

        // On the menu screen, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerEntriesDoTheirJobsAndTheSettingIsSaved() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity menu = Shadows.shadowOf(main);
        while (menu.getNextStartedActivity() != null) { }
        ListView drawer = main.drawerList;
        // The drawer holds four entries. Positions 0 to 3 open the opciones panel, show
        // greetingsLayout, and start an ACTION_VIEW and an ACTION_SENDTO intent.
        assertEquals(4, drawer.getAdapter().getCount());

        drawer.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.opciones).getVisibility());
        ((Switch) main.findViewById(R.id.showAyudaAjustes)).setChecked(false);
        // With showAyudaAjustes switched off, cierraAjustesySalva must write showAyuda as false
        // and hide opciones. The read's default of true makes a missing key fail the check.
        main.cierraAjustesySalva(null);
        assertFalse(main.getSharedPreferences("BraveNoPrefs", 0).getBoolean("showAyuda", true));
        assertEquals(View.GONE, main.findViewById(R.id.opciones).getVisibility());

        drawer.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.greetingsLayout).getVisibility());
        drawer.performItemClick(null, 2, 2);
        assertEquals(Intent.ACTION_VIEW, next(menu));
        drawer.performItemClick(null, 3, 3);
        assertEquals(Intent.ACTION_SENDTO, next(menu));
    }

    @Test
    public void theStartAsksForConsentWhileItIsUnknown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At launch, while consent is unknown, the first started service carries "QUESTION" under
        // msgConsentInput.
        Intent question = Shadows.shadowOf(main).getNextStartedService();
        assertEquals("QUESTION", question.getStringExtra("msgConsentInput"));

        // Robolectric records started services without running them, so the test creates
        // serviceService with the same intent and delivers one start command. The dialog appears
        // only after the reply reaches the main thread.
        Robolectric.buildService(serviceService.class, question).create().startCommand(0, 1);
        VideoListActivityTest.idleUntil(() -> main.consentDialog != null);
        assertTrue(main.consentDialog.isShowing());
    }

    @Test
    public void refusingPersonalizedAdsIsStoredAsTheConsent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // showConsentDialog(false) opens the dialog directly, without going through the service.
        main.showConsentDialog(false);
        main.consentDialog.findViewById(R.id.tv_eu_learn_more).performClick();
        // Learn more must open a second dialog that is showing and is not the consent dialog
        // itself.
        assertTrue(ShadowDialog.getLatestDialog() != main.consentDialog && ShadowDialog.getLatestDialog().isShowing());
        main.consentDialog.findViewById(R.id.btn_eu_consent_no).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After one looper pass, refusing personalised ads is already recorded in preferences,
        // before any service reply.
        assertTrue(main.getSharedPreferences("BraveNoPrefs", 0).getBoolean("mShowNonPersonalizedAdRequests", false));

        Intent request = Shadows.shadowOf(main).getNextStartedService();
        // the start's consent question comes first
        while (!"ConsentInformationNOPERSONALIZED".equals(request.getStringExtra("msgConsentInput"))) {
            request = Shadows.shadowOf(main).getNextStartedService();
        }
        // The NOPERSONALIZED request is run through the service, which updates the shared
        // ConsentInformation instance; the test polls it until the status changes.
        Robolectric.buildService(serviceService.class, request).create().startCommand(0, 1);
        ConsentInformation consent = ConsentInformation.getInstance(main);
        VideoListActivityTest.idleUntil(() -> consent.getConsentStatus() == ConsentStatus.NON_PERSONALIZED);
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
    }

    @Test
    public void quickStartChoicesOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity menu = Shadows.shadowOf(main);
        while (menu.getNextStartedActivity() != null) { }
        main.showInfo(null);
        // Quick-start item 3 opens the sticker screen and item 0 the camera. showInfo is called
        // again before the second choice, so the latest dialog is a fresh list.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        assertEquals(StickerActivity.class.getName(), next(menu));
        main.showInfo(null);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(CameraActivity.class.getName(), next(menu));
    }

    @Test
    public void theTutorialTipShowsAtStartAndNotWhenTurnedOff() {
        // visible() attaches the window so a popup can show. The looper idle runs what was posted
        // during start, after which the tooltip must be showing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.tooltip.popupWindow.isShowing());

        // commit() writes synchronously, so the second activity already sees showAyuda as false
        // when it starts.
        main.getSharedPreferences("BraveNoPrefs", 0).edit().putBoolean("showAyuda", false).commit();
        MainActivity quiet = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // With the tip turned off, the activity still marks it handled through tooltipShown, but
        // never creates the tooltip.
        assertTrue(quiet.tooltipShown);
        assertEquals(null, quiet.tooltip);
    }

    @Test
    public void votingOpensTheStoreAndHidesTheBannerForGood() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity menu = Shadows.shadowOf(main);
        while (menu.getNextStartedActivity() != null) { }
        // The dialog's positive button must start a store intent for com.android.vending and set
        // nomostrarnuncamas, so the banner stays hidden afterwards.
        main.helpVotar(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent store = menu.getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(main.getSharedPreferences("BraveNoPrefs", 0).getBoolean("nomostrarnuncamas", false));
    }

    @Test
    public void cachesAreCleanedAfterThreeDays() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        File json = new File(new File(first.getFilesDir(), "jsons"), "list.json");
        json.getParentFile().mkdirs();
        json.createNewFile();
        // 4 × 24 × 3600 × 1000 = 345,600,000 ms back from now, one day past the three days in the
        // test name. The long factor makes the product a long for the subtraction.
        long fourDaysAgo = System.currentTimeMillis() - 4 * 24 * 3600 * 1000L;
        first.getSharedPreferences("BraveNoPrefs", 0).edit().putLong("fechaActual", fourDaysAgo).commit();

        // A second launch reads the old fechaActual, deletes files/jsons/list.json and stores a
        // newer date; the deletion is awaited by polling.
        Robolectric.buildActivity(MainActivity.class).setup();
        VideoListActivityTest.idleUntil(() -> !json.exists());

        assertFalse(json.exists());
        assertTrue(first.getSharedPreferences("BraveNoPrefs", 0).getLong("fechaActual", 0) > fourDaysAgo);
    }
}
