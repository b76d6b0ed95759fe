package com.evvinex.caredroid.careapp.ui.modules.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.cards.DriversLicenseScanPromptCard;
import com.evvinex.caredroid.careapp.ui.cards.PhotoIdScanPromptCard;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

/** Wallet job: a photo ID card on the server comes into the wallet when it is refreshed (its scan prompt goes, the driver's licence prompt stays), then is described and deleted there. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    @Test
    public void cardRefreshedIntoTheWalletIsDescribedAndDeleted() throws Exception {
        Person me = JobTestSupport.signUp();
        server("POST", me, "{\"insurance_card\":{\"label\":\"Photo ID\"}}");

        FragmentActivity screen = (FragmentActivity) JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("wallet").build());
        JobTestSupport.settle();
        WalletFragment wallet = find(screen.getSupportFragmentManager().getFragments(), WalletFragment.class);
        wallet.onRefresh();
        assertTrue("refreshing asked for no sync", JobTestSupport.runRequestedSync());
        assertEquals(1, wallet.mWalletAdapter.getCount());
        // Scan prompts: the photo ID's goes once one is stored, the driver's licence's stays while none is.
        assertTrue(wallet.getCardsWrapper().isAttachedToView(DriversLicenseScanPromptCard.TAG));
        assertFalse(wallet.getCardsWrapper().isAttachedToView(PhotoIdScanPromptCard.TAG));
        Card card = wallet.mWalletAdapter.getItem(0);

        Activity edit = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("wallet").withId(card.getLocalId()).build());
        JobTestSupport.settle();
        ((EditText) edit.findViewById(R.id.module_wallet_card_description)).setText("Passport copy");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        assertEquals("Passport copy", server("GET", me, null).get(0).getAsJsonObject().get("description").getAsString());

        Activity viewer = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("wallet").withId(card.getLocalId()).build());
        JobTestSupport.settle();
        ((Toolbar) viewer.findViewById(R.id.module_wallet_card_toolbar)).getMenu().performIdentifierAction(R.id.menu_insurance_card_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("deleting asked for no sync", JobTestSupport.runRequestedSync());
        assertEquals(0, server("GET", me, null).size());
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            T t = find(f.getChildFragmentManager().getFragments(), type);
            if (t != null) return t;
        }
        return null;
    }

    /** The person's cards on the server stand-in, after posting {@code body} when given. */
    private static JsonArray server(String method, Person me, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestCareDroidApplication.server().url() + "/api/v1/people/" + me.getId() + "/insurance_cards").openConnection();
        String token = SessionController.getInstance().getAuthToken();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("insurance_cards");
    }
}
