package search;

/**
 * A search event, handed on as it came.
 */
public class SearchEvent {
}
