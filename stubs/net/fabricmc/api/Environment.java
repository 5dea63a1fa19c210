// Stand-in for Fabric Loader's Environment annotation: a marker only, nothing is stripped.
package net.fabricmc.api;

public @interface Environment {
	EnvType value();
}
