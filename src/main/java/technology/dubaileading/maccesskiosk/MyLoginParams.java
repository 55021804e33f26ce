/*
 * Groups a URL, a pair string and a Login object into one package-private holder whose fields the
 * constructor fills.
 */
package technology.dubaileading.maccesskiosk;

import technology.dubaileading.maccess2.model.Login;

class MyLoginParams {
      String url;
      String pair;
      Login login;

      MyLoginParams(String url, String pair, Login login) {
          this.url = url;
          this.pair = pair;
          this.login = login;
      }
}
