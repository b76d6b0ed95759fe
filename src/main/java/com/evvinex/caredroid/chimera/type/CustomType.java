package com.evvinex.caredroid.chimera.type;

import com.apollographql.apollo.api.ScalarType;

import org.joda.time.LocalDate;

/**
 * Custom scalars of the chimera schema; DATE is read and written by DateCustomTypeAdapter as a
 * LocalDate.
 */
public enum CustomType implements ScalarType {
    DATE {
        @Override
        public String typeName() {
            return "Date";
        }

        @Override
        public Class javaType() {
            return LocalDate.class;
        }
    }
}
