package core;

/**
 * Base type of whatever a parser makes of one ad server response.
 */
public abstract class AdResponse {
}
