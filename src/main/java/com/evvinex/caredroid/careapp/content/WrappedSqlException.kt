package com.evvinex.caredroid.careapp.content

class WrappedSqlException : RuntimeException()
