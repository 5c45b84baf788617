/*
 * An empty type handed to onCues; it carries no data.
 */
package cue

class CueGroup
