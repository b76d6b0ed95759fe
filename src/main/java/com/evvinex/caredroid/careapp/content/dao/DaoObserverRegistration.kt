package com.evvinex.caredroid.careapp.content.dao

/** Marker interface for DAO observer registrations. */
interface DaoObserverRegistration
