/*
 * Two sort directions, ascending and descending, in that declaration order.
 */
package DrariLio;

enum SortDirection {
    Asc, Desc
}
