package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class TodosItemResolver extends ModuleResolver {
    public static final Uri TODO_ITEM_URI = ModuleCiUri.newBuilder()
        .segment("people")
        .segment("*")
        .segment("todos")
        .segment("*").build();

    public TodosItemResolver(Context context, ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }

    @Override
    public Uri resolveCiUri(Uri ciUri) throws Exception {
        Uri result = Uri.EMPTY;
        ciUri = getCiUri(ciUri);
        BaseCachedModel person = getPerson(ciUri);
        if (person == null) {
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        }
        // The entity id is read from the normalized uri, not from the one passed in.
        final Todo todo = getLocalEntity(Todo.class, ModuleCiUri.getEntityId(ciUri));
        if (todo == null) {
            throw new CiuriResolverException("Entity missing for ciuri: " + ciUri);
        }
        result = ModuleUri.performActionView().modal()
            .forPerson(person.getLocalId())
            .on("to-dos")
            .withId(todo.getLocalId()).build();
        return result;
    }

    @Override
    public boolean preResolveCiUri(BaseActivity baseActivity, Uri ciUri) {
        // Returns false for every uri without inspecting it.
        return false;
    }

    @Override
    public void postResolveCiUri(BaseActivity baseActivity, Uri ciUri, Uri finalUri, Result result) {
    }
}
