/*
 * Gathers the app's custom ORMLite field persisters into a single static array, MODELS_PERSISTER.
 * Each entry is a BaseDataType, the ORMLite base type that maps a custom Java field type to and
 * from a database column value. Each persister is taken from its own class's shared instance: some
 * through getSingleton(), others through a static sInstance or INSTANCE field. That lets every
 * type be handed to the database layer together from one place.
 */
package com.evvinex.caredroid.careapp.content;

import com.evvinex.caredroid.careapp.model.AccessList;
import com.evvinex.caredroid.careapp.model.Achievement;
import com.evvinex.caredroid.careapp.model.AchievementCriteria;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.BelovedLinks;
import com.evvinex.caredroid.careapp.model.CalendarEventLinks;
import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.model.CategoryList;
import com.evvinex.caredroid.careapp.model.DetailsButton;
import com.evvinex.caredroid.careapp.model.ErrorAlert;
import com.evvinex.caredroid.careapp.model.IdentificationCardIdList;
import com.evvinex.caredroid.careapp.model.InsuranceCardPhoto;
import com.evvinex.caredroid.careapp.model.MedicationLinks;
import com.evvinex.caredroid.careapp.model.MedicationList;
import com.evvinex.caredroid.careapp.model.MedicationLocalLinks;
import com.evvinex.caredroid.careapp.model.MedicationReminderList;
import com.evvinex.caredroid.careapp.model.ModuleSettings;
import com.evvinex.caredroid.careapp.model.ModulesList;
import com.evvinex.caredroid.careapp.model.PharmacyPartnerStoreList;
import com.evvinex.caredroid.careapp.model.RecommendedTracker;
import com.evvinex.caredroid.careapp.model.ScanSessionIdList;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.ShippingAddress;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.StringList;
import com.evvinex.caredroid.careapp.model.TrackerSettings;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.community.ActionSummary;
import com.evvinex.caredroid.careapp.model.community.MobileImageList;
import com.evvinex.caredroid.careapp.model.community.Poll;
import com.evvinex.caredroid.careapp.model.community.Post;
import com.evvinex.caredroid.careapp.model.community.Topic;
import com.evvinex.caredroid.careapp.model.community.UploadedLogo;
import com.evvinex.caredroid.careapp.model.community.UserSummary;
import com.evvinex.caredroid.careapp.model.google.AddressComponentList;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.service.api.placesapi.PlaceResult;
import com.j256.ormlite.field.types.BaseDataType;

/**
 * ContentType holds only this static array and has no instance state. The array is built once,
 * when the class is first initialized. A model type with its own persister is in this set only
 * after its shared instance has been added to the list. Each entry must be the same kind of
 * instance that the persister's own class exposes.
 */
@SuppressWarnings("unused")
public class ContentType {

    // Data storage
    // ------------------------------------------------------------------------------------------------------------------------------------------------

    public static final BaseDataType[] MODELS_PERSISTER = new BaseDataType[]{
            ModuleSettings.Persister.getSingleton(),
            AccessList.Persister.getSingleton(),
            DirtyFields.Persister.getSingleton(),
            RestStatus.Persister.getSingleton(),
            MedicationLinks.Persister.getSingleton(),
            com.evvinex.caredroid.careapp.model.MedicationsLink$Persister.getSingleton(),
            MedicationReminderList.Persister.getSingleton(),
            State.Persister.getSingleton(),
            MedicationLocalLinks.Persister.getSingleton(),
            ScansSession.Uuids.Persister.getSingleton(),
            ScansSession.UploadedScanIds.Persister.getSingleton(),
            com.evvinex.caredroid.careapp.model.MedicationScan$Uuids$Persister.getSingleton(),
            com.evvinex.caredroid.careapp.model.MedicationScan$UploadedScanIds$Persister.getSingleton(),
            ModulesList.Persister.getSingleton(),
            AdherenceEvent.AdherenceDataPointsLinks.Persister.getSingleton(),
            AdherenceDataPoint.MedicationLink.Persister.getSingleton(),
            InfoSuggestion.ArrayPersister.getSingleton(),
            InfoSuggestion.Persister.getSingleton(),
            PlaceResult.ArrayPersister.sInstance,
            PlaceResult.Persister.sInstance,
            CalendarEventLinks.Persister.getSingleton(),
            AddressComponentList.Persister.getSingleton(),
            MedicationList.Persister.getSingleton(),
            ScanSessionIdList.Persister.getSingleton(),
            IdentificationCardIdList.Persister.getSingleton(),
            CardData.Persister.getSingleton(),
            StringList.Persister.getSingleton(),
            DetailsButton.Persister.getSingleton(),
            CategoryList.Persister.getSingleton(),
            PharmacyPartnerStoreList.Persister.getSingleton(),
            UploadedLogo.Persister.INSTANCE,
            UserSummary.Persister.INSTANCE,
            ActionSummary.Persister.INSTANCE,
            Post.ActionSummaryList.Persister.INSTANCE,
            Post.PollsList.Persister.INSTANCE,
            MobileImageList.Persister.INSTANCE,
            Post.PollsVotesMap.Persister.INSTANCE,
            Post.ReplyToUser.Persister.INSTANCE,
            Topic.PostIds.Persister.INSTANCE,
            Topic.Poster.Persister.INSTANCE,
            Topic.PosterList.Persister.INSTANCE,
            Topic.Details.Persister.INSTANCE,
            Poll.OptionList.Persister.INSTANCE,
            BelovedLinks.Persister.INSTANCE,
            RecommendedTracker.RecommendedTrackerReasons.Persister.INSTANCE,
            ShippingAddress.Persister.INSTANCE,
            InsuranceCardPhoto.Persister.INSTANCE,
            AchievementCriteria.Persister.INSTANCE,
            Achievement.AchievementCriteriaList.Persister.INSTANCE,
            Achievement.ActionButton.Persister.INSTANCE,
            ErrorAlert.Persister.INSTANCE,
            TrackerSettings.TrackerTargets.Persister.INSTANCE
    };
}
