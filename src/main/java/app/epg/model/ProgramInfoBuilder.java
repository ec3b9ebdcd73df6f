package app.epg.model;

/**
 * Taken by ProgramInfo's first constructor, which reads nothing from it.
 */
public class ProgramInfoBuilder {
}
