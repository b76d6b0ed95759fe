/*
 * Turns a Dossier into a Gson JSON object for the server, writing its seven string fields under
 * snake_case keys. Each field is gated by GsonFactory.allowEmpty on the dossier's DirtyFields and
 * by GsonFactory.allowSerialize, and the forceNonDirty constructor flag bypasses both gates. The
 * finished object is wrapped under a "contact" key unless excludeRoot was set, which is how
 * PersonSerializer places it directly under dossier_attributes.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DossierSerializer implements JsonSerializer<Dossier> {
    /**
     * When true, serialize returns the bare field object; when false, the fields are nested under
     * a "contact" key.
     */
    public final boolean mExcludeRoot;
    /**
     * When true, every one of the seven keys is written no matter what the two GsonFactory checks
     * return.
     */
    public final boolean mForceNonDirty;

    /**
     * Defaults to wrapping under "contact" and to honouring the dirty and serialize checks.
     */
    public DossierSerializer() {
        this(false);
    }

    public DossierSerializer(boolean excludeRoot) {
        this(excludeRoot, false);
    }

    public DossierSerializer(boolean excludeRoot, boolean forceNonDirty) {
        this.mExcludeRoot = excludeRoot;
        this.mForceNonDirty = forceNonDirty;
    }

    @Override
    public JsonElement serialize(Dossier theDossier, Type theTypeOfSrc, JsonSerializationContext theContext) {
        JsonObject dossier = new JsonObject();
        // All values are read up front as strings; the birth date is taken in its string form and
        // sent as born_on.
        String birthDate = theDossier.getBirthDateStr();
        String ssn = theDossier.getSsn();
        String bloodType = theDossier.getBloodType();
        String allergies = theDossier.getAllergies();
        String conditions = theDossier.getConditions();
        String faith = theDossier.getFaith();
        String gender = theDossier.getGender();

        // Only changed values are serialized unless forced
        DirtyFields dirtyFields = theDossier.getDirtyFields();
        // The OR puts the force flag outside both checks, so with mForceNonDirty set a key is
        // added even when its value is null or empty. The same pattern repeats for each field, and
        // the key string must match in all three places on the line.
        if ((GsonFactory.allowEmpty(dirtyFields, "born_on", birthDate) && GsonFactory.allowSerialize(theDossier, "born_on")) || mForceNonDirty) {
            dossier.add("born_on", GsonFactory.getPrimitiveFromString(birthDate));
        }
        if ((GsonFactory.allowEmpty(dirtyFields, "ssn", ssn) && GsonFactory.allowSerialize(theDossier, "ssn")) || mForceNonDirty) {
            dossier.add("ssn", GsonFactory.getPrimitiveFromString(ssn));
        }
        if ((GsonFactory.allowEmpty(dirtyFields, "blood_type", bloodType) && GsonFactory.allowSerialize(theDossier, "blood_type")) || mForceNonDirty) {
            dossier.add("blood_type", GsonFactory.getPrimitiveFromString(bloodType));
        }
        if ((GsonFactory.allowEmpty(dirtyFields, "allergies", allergies) && GsonFactory.allowSerialize(theDossier, "allergies")) || mForceNonDirty) {
            dossier.add("allergies", GsonFactory.getPrimitiveFromString(allergies));
        }
        if ((GsonFactory.allowEmpty(dirtyFields, "conditions", conditions) && GsonFactory.allowSerialize(theDossier, "conditions")) || mForceNonDirty) {
            dossier.add("conditions", GsonFactory.getPrimitiveFromString(conditions));
        }
        if ((GsonFactory.allowEmpty(dirtyFields, "faith", faith) && GsonFactory.allowSerialize(theDossier, "faith")) || mForceNonDirty) {
            dossier.add("faith", GsonFactory.getPrimitiveFromString(faith));
        }
        if ((GsonFactory.allowEmpty(dirtyFields, "gender", gender) && GsonFactory.allowSerialize(theDossier, "gender")) || mForceNonDirty) {
            dossier.add("gender", GsonFactory.getPrimitiveFromString(gender));
        }

        // Evaluate wrap
        if (!mExcludeRoot) {
            JsonObject dossierRoot = new JsonObject();
            dossierRoot.add("contact", dossier);
            dossier = dossierRoot;
        }

        return dossier;
    }
}
