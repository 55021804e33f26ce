/*
 * Groups a URL and a pair string into one package-private holder.
 */
package technology.dubaileading.maccesskiosk;

class MyProjectListParams {
      String url;
      String pair;

      MyProjectListParams(String url, String pair) {

          this.url = url;
          this.pair = pair;
      }
}
