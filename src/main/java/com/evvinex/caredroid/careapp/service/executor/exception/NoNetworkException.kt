/*
 * Client-side exception with a fixed message for a missing internet connection.
 */
package com.evvinex.caredroid.careapp.service.executor.exception

class NoNetworkException : ClientException("No internet connection")
