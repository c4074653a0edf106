/*
 * Lists the API versions the menu code can target, including NONE.
 */
package app.menu;

public enum ApiVersion {

    V1,
    V1_optimized,
    V2, NONE

}
