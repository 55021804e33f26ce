/*
 * Holds the URL, pair string and delete-users flag for a force sync together.
 */
package technology.dubaileading.maccess2;

class MyForceSyncParams {
	String url;
	String pair;
	Boolean deleteusers;
	
	MyForceSyncParams(String url, String pair,Boolean deleteusers) {
		this.url = url;
		this.pair = pair;
		this.deleteusers=deleteusers;
	}
}
