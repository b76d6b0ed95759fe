/*
 * Empty class with no members, constructor parameters or behavior.
 */
package com.talmetec.amalia.ui

class DelegateComponents
