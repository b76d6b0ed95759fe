package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.community.Category;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Community jobs G2 then G1: a signed-in user joins the forum with a username (the key the server
 * answers is stored), then the categories sync from community.{host} stores the forum's categories.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJoinJobTest {

    @Test
    public void joinThenBrowseCategories() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JobTestSupport.signUp();

        new CommunityJoinViewModel().joinCommunity("carer_one");
        for (int i = 0; i < 100 && AccountServiceHelper.getCommunityApiKey(context) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull("joining stored no community key", AccountServiceHelper.getCommunityApiKey(context));

        SyncParameters parameters = new SyncParameters(SyncParameters.Strategy.FULL_FOR_CONTENT);
        parameters.setContentTypes(55);
        new SyncHelperMain(context, SessionController.getInstance().get(), parameters, new SyncResult()).start();
        assertEquals(2, Content.get().getBaseDao(Category.class).queryForAll().size());
    }
}
