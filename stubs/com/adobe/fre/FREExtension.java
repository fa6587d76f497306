// Stand-in for the AIR runtime's extension API, which no registry serves: the members this project uses.
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String type);

	void dispose();
}
