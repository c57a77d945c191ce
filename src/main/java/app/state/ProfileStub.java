package app.state;

/**
 * Bus event: the chosen region changed (region list mode).
 */
public class ProfileStub {
}
