package com.evvinex.caredroid.chimera.type;

import com.apollographql.apollo.api.ScalarType;

import org.joda.time.LocalDate;

/**
 * Custom scalars of the chimera GraphQL schema; ApolloExecutor registers DateCustomTypeAdapter for
 * DATE, which reads and writes it as a LocalDate.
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
