package com.evvinex.caredroid.pods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.BranchPage;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.PageList;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WizardModelTest {

    static class TextPage extends Page {
        TextPage(ModelCallbacks callbacks, String title) {
            super(Uri.EMPTY, callbacks, title, title);
        }

        @Override
        public Fragment createFragment() {
            return new Fragment();
        }

        @Override
        public void getReviewItems(ArrayList<ReviewItem> dest) {
            dest.add(new ReviewItem(getTitle(), getData().getString("text"), getKey()));
        }
    }

    static class ChoicePage extends BranchPage {
        ChoicePage(ModelCallbacks callbacks, String title) {
            super(Uri.EMPTY, callbacks, title, title);
        }

        @Override
        public Fragment createFragment() {
            return new Fragment();
        }

        @Override
        public void getReviewItems(ArrayList<ReviewItem> dest) {
        }
    }

    static class Model extends AbstractWizardModel {
        Model(Context context) {
            super(context, Uri.EMPTY, true);
        }

        @Override
        protected PageList onNewRootPageList() {
            final PageList list = new PageList();
            list.add(new TextPage(this, "Name").setRequired(true));
            list.add(new ChoicePage(this, "Delivery")
                    .addBranch("mail", new TextPage(this, "Address"))
                    .addBranch("pickup", new TextPage(this, "Store"), new TextPage(this, "Time")));
            list.add(new TextPage(this, "Notes"));
            return list;
        }
    }

    private static List<String> titles(List<Page> pages) {
        final List<String> titles = new ArrayList<>();
        for (Page page : pages) {
            titles.add(page.getTitle());
        }
        return titles;
    }

    @Test
    public void modelWalksItsPagesAndBranches() {
        final Model model = new Model(RuntimeEnvironment.getApplication());
        final int[] treeChanges = new int[1];
        model.registerListener(new ModelCallbacks() {
            @Override
            public void onPageDataChanged(Page page) {
            }

            @Override
            public void onPageTreeChanged() {
                treeChanges[0]++;
            }
        });
        assertEquals(List.of("Name", "Delivery", "Notes"), titles(model.getCurrentPageSequence()));

        final Page delivery = model.findByKey("Delivery");
        assertFalse(delivery.isCompleted());
        delivery.getData().putString(Page.SIMPLE_DATA_KEY, "pickup");
        delivery.notifyDataChanged();
        assertEquals(1, treeChanges[0]);
        assertTrue(delivery.isCompleted());
        assertEquals(List.of("Name", "Delivery", "Store", "Time", "Notes"), titles(model.getCurrentPageSequence()));
        assertSame(model.getCurrentPageSequence().get(2), model.findByKey("pickup:Store"));

        // Saved data brings a new model to the same branch.
        model.findByKey("pickup:Store").getData().putString("text", "Main street");
        final Bundle saved = model.save();
        final Model restored = new Model(RuntimeEnvironment.getApplication());
        restored.load(saved);
        assertEquals(List.of("Name", "Delivery", "Store", "Time", "Notes"), titles(restored.getCurrentPageSequence()));
        assertEquals("Main street", restored.findByKey("pickup:Store").getData().getString("text"));

        delivery.getData().putString(Page.SIMPLE_DATA_KEY, "mail");
        delivery.notifyDataChanged();
        assertEquals(List.of("Name", "Delivery", "Address", "Notes"), titles(model.getCurrentPageSequence()));
    }
}
