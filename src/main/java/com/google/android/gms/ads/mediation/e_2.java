/*
 * Callback interface whose every method receives the MediationNativeAdapter it concerns. j also
 * carries an int code, l and s carry a formats f_2 native ad (s adds an asset name), and q carries
 * a mapper from this package.
 */
package com.google.android.gms.ads.mediation;

public interface e_2 {

    public void b(MediationNativeAdapter mediationNativeAdapter);

    public void f(MediationNativeAdapter mediationNativeAdapter);

    public void g(MediationNativeAdapter mediationNativeAdapter);

    public void j(MediationNativeAdapter mediationNativeAdapter, int code);

    public void k(MediationNativeAdapter mediationNativeAdapter);

    public void l(MediationNativeAdapter mediationNativeAdapter, com.google.android.gms.ads.formats.f_2 nativeAd);

    /**
     * Here f_2 is this package's mapper class, not the formats f_2 that l and s take.
     */
    public void q(MediationNativeAdapter mediationNativeAdapter, f_2 mapper);

    public void s(MediationNativeAdapter mediationNativeAdapter, com.google.android.gms.ads.formats.f_2 nativeAd, String assetName);

    public void t(MediationNativeAdapter mediationNativeAdapter);
}
