/*
 * Holds a URL string and a pair string together as one value.
 */
package technology.dubaileading.maccesskiosk.utils;

class MyParams {
    String url;
    String pair;

    MyParams(String url, String pair) {
        this.url = url;
        this.pair = pair;
    }
}
