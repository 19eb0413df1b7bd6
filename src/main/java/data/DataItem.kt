/*
 * Declares DataItem, a type with no members or state of its own.
 */
package data

class DataItem
