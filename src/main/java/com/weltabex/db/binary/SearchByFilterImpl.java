/*
 * An empty class with only the implicit default constructor.
 */
package com.weltabex.db.binary;

public class SearchByFilterImpl
{
}
