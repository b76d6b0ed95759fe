package com.evvinex.caredroid.careapp.ui.common.postprocessors;

import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Person;

import java.util.List;

/**
 * Runs after a person query of a loader: fills the parts of the queried people and gives the
 * first one as the post-processed result (null when the query found nobody). Screens subclass it
 * to load more alongside.
 */
public class PersonPostProcessor extends BasePersonPostProcessor implements LoaderResult.PostLoaderProcessor<List<Person>> {

    public PersonPostProcessor() {
    }

    public static PersonPostProcessor create() {
        return new PersonPostProcessor();
    }

    @Override
    public Person postQueryProcessor(LoaderResult<List<Person>> result) {
        final List<Person> persons = result != null ? result.mRaw : null;
        if (persons == null || persons.isEmpty()) {
            return null;
        }
        for (Person person : persons) {
            populatePersonDependencies(person);
        }
        return persons.get(0);
    }
}
