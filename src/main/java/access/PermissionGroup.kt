/*
 * Holds the collection of permission strings that make up one group.
 */
package access

class PermissionGroup(@JvmField val permissions: Collection<String>)
