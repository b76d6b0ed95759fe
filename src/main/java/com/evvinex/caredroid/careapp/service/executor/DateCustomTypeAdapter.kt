package com.evvinex.caredroid.careapp.service.executor

import com.apollographql.apollo.response.CustomTypeAdapter
import com.apollographql.apollo.response.CustomTypeValue
import com.evvinex.caredroid.careapp.utils.DateUtils

import java.text.ParseException

import org.joda.time.LocalDate

class DateCustomTypeAdapter : CustomTypeAdapter<Any> {

    /**
     * Allow date parameters for queries / mutations
     *
     * @return the date serialized with [DateUtils.Y_M_D_FORMAT]
     */
    override fun encode(value: Any): CustomTypeValue<*> {
        // Callers must pass a non-null LocalDate; any other type fails the cast.
        return CustomTypeValue.GraphQLString((value as LocalDate?)!!.toString(DateUtils.Y_M_D_FORMAT))
    }

    /**
     * Allow date field on GraphQL response
     *
     * @return a local date parsed from a serialized server date
     */
    override fun decode(value: CustomTypeValue<*>): Any {
        try {
            return DateUtils.parseServerDateToLocalDate(value.value.toString())
        } catch (e: ParseException) {
            // Rethrows unchecked because decode cannot declare the checked ParseException.
            throw RuntimeException(e)
        }

    }
}
