package com.evvinex.caredroid.careapp.ui.common.postprocessors;

import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs after a query of the beloveds: fills the parts of each person and gives the whole list as
 * the post-processed result (an empty list when the query found nobody).
 */
public class BelovedsPostProcessor extends BasePersonPostProcessor implements LoaderResult.PostLoaderProcessor<List<Person>> {

    public static BelovedsPostProcessor create() {
        return new BelovedsPostProcessor();
    }

    @Override
    public List<Person> postQueryProcessor(LoaderResult<List<Person>> result) {
        final List<Person> persons = new ArrayList<>();
        if (result != null && result.mRaw != null) {
            for (Person person : result.mRaw) {
                if (person != null) {
                    populatePersonDependencies(person);
                    persons.add(person);
                }
            }
        }
        return persons;
    }
}
