/*
 * Bundles a URL and a pair string into one parameter object.
 */
package technology.dubaileading.maccess2;

class MyProjectListParams {
	String url;
	String pair;
	
	MyProjectListParams(String url, String pair) {
		this.url = url;
		this.pair = pair;
	}
}
