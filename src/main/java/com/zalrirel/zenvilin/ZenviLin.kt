package com.zalrirel.zenvilin

import android.app.Application
import android.os.RemoteException

import b.a.a.a.b_2
import b.e.b.b.i.a.e0
import b.e.b.b.i.a.hk2
import b.e.b.b.i.a.lk
import b.e.b.b.i.a.ma
import b.e.b.b.i.a.ol2
import b.e.b.b.i.a.sa
import b.e.b.b.i.a.vm2
import b.e.b.b.i.a.wm2
import b.e.b.b.i.a.xm2
import b.e.b.b.i.a.ym2
import b.e.b.b.a.w.c

import app.userprefs.SchemaMigration
import app.userprefs.RemoteConfigHandler

import h.a.a
import h.a.p
import h.a.t

import java.util.Objects

class ZenviLin : Application() {
    init {
        // instance is set at construction, before onCreate runs.
        instance = this
    }

    companion object {
        lateinit var instance: ZenviLin
            private set
    }

    override fun onCreate() {
        super.onCreate()

        synchronized(p::class.java) {
            p.h(this, "")
        }

        val builder = t.a(a.j)
        builder.c_3 = 1L
        builder.d = SchemaMigration() // Migration to run
        val configuration = builder.a()

        p.i(configuration)

        val rch = RemoteConfigHandler()
        rch.initialize()

        b_2.b(this)

        // Mobile Ads initialization
        val adSettings = wm2.e()
        // d is set before any work, so a repeat call only adds the listener and never starts
        // initialization twice.
        synchronized(adSettings.b_4) {
            if (adSettings.d) {
                wm2.e().a_4.add(AdInitListener)
            } else if (adSettings.e) {
                adSettings.a()
            } else {
                adSettings.d = true
                wm2.e().a_4.add(AdInitListener)
                try {
                    // ma.b is created once and reused on later calls.
                    if (ma.b == null) {
                        ma.b = ma()
                    }
                    ma.b.a(this, null)
                    adSettings.d(this)
                    adSettings.c.x1(adSettings.a(null))
                    adSettings.c.J3(sa())
                    adSettings.c.Q()
                    val adService: ol2 = adSettings.c
                    val initCallback = vm2(adSettings, this)
                    adService.H6(null, b.e.b.b.g.b_2(initCallback))
                    Objects.requireNonNull(adSettings.g)
                    Objects.requireNonNull(adSettings.g)
                    e0.a(this)
                    val flag = e0.M2
                    // The fallback below runs only when the flag check fails and b() does not end
                    // in "0".
                    if (!hk2.j.f.a(flag) && !adSettings.b().endsWith("0")) {
                        b.e.b.b.c.a.J3("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.")
                        adSettings.h = xm2(adSettings)
                        lk.b_4.post(ym2(adSettings, AdInitListener))
                    }
                } catch (e: RemoteException) {
                    b.e.b.b.c.a.x3("MobileAdsSettingManager initialization failed", e)
                }
            }
        }
    }


    /**
     * The callback body is empty, so the reported status is discarded.
     */
    object AdInitListener : c {
        override fun a(status: b.e.b.b.a.w.b_2?) {}
    }



}
