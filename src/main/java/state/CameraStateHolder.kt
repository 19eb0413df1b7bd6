/*
 * A class with no members; DispatchTask kind 1 needs one inside its camera payload and fails on
 * null or a string there.
 */
package state

class CameraStateHolder
