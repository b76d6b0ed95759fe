package com.evvinex.caredroid.careapp.model.base;

/**
 * Credentials a user signs in or signs up with (e-mail and password, voucher, external
 * provider). The account activity hands them to its authentication task, which reads the concrete
 * type.
 */
public interface BaseCredentials {
}
