/*
 * Resolves a Twitch media URL into a Flowable of MediaFile results. It first builds an AppConfig2
 * from the hub's ContentSelector, decrypting and parsing its fields and using built-in defaults
 * where they are missing. It then makes sure an app access token is stored on the hub, requesting
 * one only when the cached token is missing or close to expiry. Finally it flatMaps into a
 * TwitchVideoFetcher built from the hub, the URL, the selector and the config. The hub's
 * twitchToken is shared state: each call reads it and may replace it, so later calls reuse a token
 * fetched earlier.
 */
package app.social.service

import android.util.Base64
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import com.code.data.net.TwitchAPI
import com.code.data.utils.EncryptUtils
import com.code.domain.app.model.MediaFile
import com.google.gson.reflect.TypeToken
import app.config.AppConfig2
import resolver.MediaResolver
import app.media.extract.TwitchScraperHub
import app.media.extract.TwitchVideoFetcher
import io.reactivex.rxjava3.core.Flowable as MediaSingle

class TwitchMediaResolver(val dataStore: TwitchScraperHub) : MediaResolver {
    override fun resolve(mediaUrl: String): MediaSingle<MediaFile> {
        // The selector is read once here and the same object goes to the fetcher. The token
        // request reads it again through getContentSelector when it builds the user agent.
        val contentSelector = dataStore.getContentSelector()
        val mappedConfig = run {
            // A new config is built on every call, so changes to the selector take effect on the
            // next resolve without any caching here.
            val config = AppConfig2()
            EncryptUtils.decryptDefault(contentSelector.parser)
            // This config token is decrypted from the selector and is separate from the OAuth
            // token stored on the hub further down.
            config.token = EncryptUtils.decryptDefault(contentSelector.webSelector)
            // The built-in encrypted value is used when wsJn is null or empty. The text is then
            // decrypted with decrypt and two null arguments, not with decryptDefault as the other
            // fields are.
            config.nonceId = contentSelector.wsJn.let { encrypted ->
                val wsJn = if (encrypted.isNullOrEmpty())
                    "HvdNwHPvLiqIUVD3OVef4fTyLUSXYnCQVN4e6V0DyG5A44IJn0QF/ypZfwZ2XiVy71oozvmfr/K/SjePvIq/BAcR/RkqK8Lo1BfyLT8ro2HXrwJe3WbQqgmjHYzCteaOH6VuHEWpsuqBs+TSZoMi8fDWCYeJrE9+nlcBmRjCOBiTLSTLhbXONFXtOZ9k7lv4nYgO+FdccM5g46A9uLP6xC4NxsUnFC7aQXi1WLyVil4cfKT51gZ2ONcvTfWaUEqBCk98pErVivynQ19pTjvXHCGnLL3F78kKRngDyjEVV03EnKAw6MZweoUBJLxBZ8xdhinl0ufapn41n9a+AycCx5R2kWfD3dESF0oxy4jw2bmPeiFs6hk0r5qkv4eunovHhxJpfQ9vKAT/X9v6gSqeQcxkJ92NOUojER3z2cfDDX8mAxezcOdClXQdkCt8fR9Ad6/mPCOVerRLt5AMkmDjXlEyPirDxh2fA1CmJk709JCGfbc24v8dpytxXpTdgZibOacR8PF9h2EovCJtKEhsna8XtUZeo0XZqqkflbPoG9LDacfdUVJTAJexX4BEVxK5p9CLQCDqQ6uZahvkI1UHPaJW8HJ8T4lyYAFGiwff3muQ7z4/7Nwxap6aSoCkwEtCfxX3DvOo8R50zI5cgO1S0K3DNmBTKaiKrVHYiAKCvGB+2blXsTMNvTJyfLuG/kexp6RtZ1lhdPpFUYlKrcehv55DFMH1MLAIKACEOYzKMNV4WsJqevVjVCRXBEtcuR+8PxzfAPDhZFl9ynmbHfFROcu7FJsdw5TXKYLglCA0CEO4YRJJMs3iBU0E6fgkdkVJdIBMytxkFSgKFgW7rbJUENMi2VaxIt7BrWgSEvWxS5Jeev8vzysBrf9QgLd6dCuSgS5V6mls6dSkT8A93E1kbS5Rcc58sKW5T+K+miBWr1kIu/T6zJyZ/sMCq40jddnn/dPrRkt1t4ebxoy7GkSqgfHJ10pNP46656FZjByhKsCNr7NAyWZ/DNJDTkOZzlc3WWMABvzeweDGsCQy734d1U+50Pg0ToEFjTTFic0Rxq6y4L0nyg7gkWgqxVRKUxme8u1MVlFww7r/4vAXQjgNgPjvB1sHC3OyDxWVn1x6opfnG5WTkXBh2EtK5qAXyZc4UWmuu5yk+EkBGCdDpLjb0SRMejV/z2/L5zIfAO5cE6qn9rhZ2UzICBoHrVsVzjRv5O4BeIcoMTvNTmq/UJ6IgNKSiAfu13jim3IQJG1o+FP+f7U3uCiRPCV0uQyrvmI/I/om+UeyfcOlHPYjMK2Y2J8798mN68uZYulEAlNLbM/73QLiXw71aButXwxQtEA4NxI1pvWuKa9kPsyaYNpa1RFMNxdIpC0YzIZrf9McY4jgsGkS6iQ5So39lkhhMwJITXLvdVAuNam+3l6UmZeCU88a2io8C83ZkZkK08ds136sWIxAdX3w74w2Rw1S/f2EgbcSoqWrm8ijNvrKT0mNK9dtWlFhPguk+8Fel83Z3xr1EtPDE5aCX3+QeFAzkAiWLY7ZNeF978LGeCGclNnJsx7R7zk5IJFEk8pxkjHeSEMPLBrUrKTnHvfAjAyVBNl4bKgwhIn5hxBgdoOw1F0I+lBUpQmaeh/BAU8hsCLbEshXhpdeR0lNE3GLGl4q186UbUNoQYpDYQJsqEvLDVf2+hTtwK0aUqY28lp88ZNI0yda2OWYT6k9IPd6j1YgoAU0U07YA+tRAf0P2gc8MObUzQV5hVn7LoVNec1/LN2qg5qm6ImlUQmPjZzi0OySHbqNxffIDHtc6ag2nyVnaOPKj9OWw8kls/xx4FOEtJ5Gq8+hDkZSvlGR4ZOohwpEWodItNtknTjdK+aIIsZMRQDHOhpEcYiKhBz1G572Jl/SfHa1IXtKONiDekc7s8OuY7X6ltfqTVqn2lveDm8VKI40ABOtu82M2YDY35t+MeVgUAA3vAlwxrAlobbryk3pVTaIrI64vR0s3DOHHNRJ/tLJGamioRg3cPpannquyqm2Rl2dJDn6tVHYQzzs9GKZ0QjlRDtRQjDGmWlsfBlsC0ouWv2bhwCS216ed88pvtmDZObT1rS/qSdxY3Srj9HOq8b14Zed+kZmNbCAr22vbjg9IcBj+AKdcigF/x1qgB8air1SDCOeLZ2QaZ5yqudBkPzoWk0Dy0NZA3jqutpMSizls5Yl7mP3YO9gewTEFM/qZBJ6JQZpMU4xnsso7UcQyAC6tNX4+ajpERYCWWZfmsmYS2JYb7A9KFlw7W6adWTK5XqePrmJNPHRmekpVGaaCHft4CRR6s0pc39MJi6GPwsm3IOvo1XyQNFiEIzBfvkQzuZ+Y2p85bdOhNXY5jMxMNg6BR4tUtMfGdlpEM6XCmkYmU5TkUxlNl0fsI8NlJMe2t7cJIafn6F08Ws3vzw5xEtxVHFrzaHOvZ4lkIaoV80KpKtEkF6otO38TQ+2ASKYkd0FsNvuSC8K3kqzlcZxGKaibFeFpU9Y0zYLy0HHIBqj3N085m5aC1RN83VZDtlv0GxFNmQgGi3iE6LZJbmDgmiR0+BhgaeEiiJPe9wK5KrVDDpQbpl6g+qp1pUomq2GH2veW+LCSnFks22OKz4YvitezwUu8tM9PAr+yNiMTPt2a4IGUTzcvVd7rhtbflMSMB36wfEQD/lW9N8iuRSJjiu7nuuQx9BxKK+XphOO5inopoePlAbIDKHSvhBLwq714dw3I8157P/eYfXfNlYSY1zwq1IKo05PPArN6dHGLtYFJqGhN5D7S/qhgBX0GWVypuYcxGCUD/4Vh5UXzWekqbpumVAkpBFJqu7A5Db85u1fo8ick6gphWbBtCGBUBzEALBvpTsgu+LhxsAi+/WykQ6NfC3d4vAtqk/FGC296Xz8UGuc71BIZqz4QEQ5btdrRMynxzUPNqouMTT+HD1Fbu01e7BOfgz7ztJu/4rBKeo3OtltO0TWagjAR1ryNEe9ks4w54mUfNtKgMd9sVckFIhcIjnHBpiQU19i2/YNI4WmRPINfz/UlhCmzP2pnccJHlycDamSqjutjSU8iUxB3ovlFj97+gHnza8rQr5KB7nddkbgNZxbgATNS9qYgFaSzLpwWOYleL9wRLcZl6OnWPs8I+EOud/2KEGb7jce+mESLk61Bnb2Uf2o+QlNH4TvOklZKtIVekKoAp0i0vCv4VfduPKfwxp+xlDZzRfDtv1AlJXRZEo43q9q2cOoX/ErITgwWg0HdlAugsbnd2gs0/6PQbsFu1I25kwCWxR2m8aCLmDI69x2R8HuEor2vknVLDkqKCklAJ/MhpziSPXi3mkg5TY3ix0qVc24h+cCO2fxhMZqAZcCiwTs8pePIEv+ESqFGlxki5RKg5yFnbSHRFEwWJZPnT5tdmglqkYroQ7tkyZcZIacUu1gnkcKUfquHKhmH524TmWsT061ydBKHtEu3i9QuhHJuA9j9gt3rcbu7npC5AniyRWSXU88aCfSOfIq0EAr4gtN8HACkqyrJYJHGeJdT7BrvT43/Jj/2HJqO9cIs5bFC14zjeZXomTRysMyElLRcMqRhRZeRZkwgJS4JEqefqgPiG5WdsU29ma29qd9clpOmmKsfu4e6WBr2ZuR1hFcQEm54kq+WIxyFWW6UmJFBIiSVcWLwgre2+6NH/9LoxPxwwIOTNPwJMIVTTaOTfD5nZtDgSGvzTssB2WVxjHIwy3cWtNA3MPTS3umA1fDdPA5hKWtslZ3QTxPAUPRuAXBPBQvfi4N+Qz2S+VxHfmG4zQ5dAqUuxyVQstL+rJV+rXPPtsPvN9WJP677bieuHAV5NfRJRcLw/ojvDETlxwLtsbqDjGQdJtqCqlT7pnAwSxbeZkoYNebp19IyV3CQbN4kCSNp5DzuSIn5Cwvbf5wrLjEy+1/5tyEakE+NU9UHJDGNCmT2sJiFd4tTiR0q61CjwmJt/fiqnhsa6wliQ3A1SIXEKS7n/lH22S43ZrRm/xPfjUUz9w/5Um+hXWSSHr8RaDiYBRQhIHmIYe6t6riHkEthg/3I7pUGYVHE+krZU1BsFNTh2n/p5V5GgDFAJCcjqdQJitgIRSLFloy83gasUojTd96mTmdb8TL9/XKYecyuBNEgc4Rf3qhRU7reIsba9pZOdtcEZhkUEzK1pu1lazri10GRpENXHHfYxo3SWE87Q/7ttGliZD9R1Bqwewza0zjk2JDRVIYpzOBiQ2/yQAAn0bCmjtRYJM3BqQZZt/WTW4BfNwu7S9NKMMPadmbVOPllMM5tuyrJ5I8v/R4Jfbx8C2xPr8kD3Arsp2NdyNwa37IMdyAv1LWSsS5y+QhtO4gLyGGAEDY6aTXzyiUjwk/1BhOPFDQcp7zxaZH8FbmrIsXnETGwNqT+ds88scGQSE6UCW5+xvWUIdUTnxl3lyFcRkIctSgOdsj+1E497DK2KLvHIvb5rnMxJ3oKdTcdZSI2Orr+zna3oMYnZDivOPs7C4kTb6QRA8f2jk+UOCn8t9u+c8Q56naGuDaTYdTPL6EOy24qAvLbbGYKGu+0xb1D7oxjs+AhcYrG7g+AroKhJu98erU/TKwvY1Sh4aR1qWSTwimAO28PkQMaoEMUQvvo7nsZttqWSS8YqVXjsxs21JkUITfMFRv7F+GNlWOHEbGXK15qw4Sy07u7V1fwyy6UkP31TiojHEvZ+pYEuSMm79ljNDMBp08SpWP59JLcDxntBQQvJ4q8bDTHkOEWzf/DfpySa7OOctZHGcIAUgYupl2KGkt08QhZL8UvdsPOzIKiZu498MYz8l1tj5DQ8uKnkxe9yy+euDLP/NIJ+CGHXZQTo8nTnYOLbt3K1Uuo+wXK8ns6jVad2t8jQe1h078g61Y2Ldhu74AkkZ1WofBpE4tTzfuA0pS5RyitaJL4vjHNIxDfOByCjbhQ1GhOCKi5yvMVpBVfFMwdQLbGZYiTzGEMkFS/1aH2ultaelM8ReiUiWdWqILAqVhm1YNs9ym2JTXnC+A6mYCOGBq8qYEy029ipJuSbFHtAtEOo94euSl4+VEM5pzHbV4VxrRWdpUDEPywT9Ebc3+dKLfozc8vCtaqwHTTJIjq3zJXkFI5CBwZwpULsEsJtvNp37j3PXfbOFfEn0aCND+gQ2eI0kBn0hY6cyMH+pvdetlRMJ7ff/Mz99Muhwi3DfQfMfSFCGnKoiSPm/ntq+tyQtdPP//1yls9Qg7pqbK6kBv0zLsTZKgHEb9T54euBgOAc4A8m3V7s4CF+ZaumKrO2srLo0jovObQzbIFlGnaW3b6sAViuD+d2elVjIENQpxCLJOn0q1zAkEmKJaFBiCOyB33weiLYNSlp1XhdQffPy/78bYVdWvZGfpijaPB+BQCDvEMyLTVVncSJs1m7+dtA1KBE02OtDxunmdfst+iqZdI+mYADAYlBlGVvjA0NebkzWmKurgLlMu8Oyzo5Ezi+Ikab+PotsYq6fJosALB7e4LyI9yyrjDKJMJfiREiJpT2TAXVy9UInQcXsoI94RXgoEPA8Hi9vT23XFMi1kih0hR0wj69950hFHXSO12zBtfzwejtNBp+m+LJfERQa+pzjDHPKx15bLbEC8u3YfE8Cb0i3W+9eABE2uTXI1c7JPmdAAtR7wuL45y+njdlOyE/LyIeBo1jgTZyDwI/B/T1q/OhyTnFUq11naoeqePRI2ix/uX9jd+kkob56L3SRh7UHN2HPDkU7sOAEA1bNu/DIB+8F12cI+Dw62UjXydo3l/NGTSc8mFz4LfJ5i31JAeM6F6sXnYxTgfn4Irm64Gh9zu1xxNUUTQAPWVK+rP1+9lf/CV/swNk2/7T2pzCRnxtGnud6IV+PopMzO4oTxhhuonVZx0JXF5+pGA6r/Mk7aOyUJmLIKU3ZFLP1eD8dS2Yoag3kSH0DM1/w6nt6uzX4OfxzCjtvLjB5pzb1PdgHqlc3M5txb6IkTkvpS2gm4DefQh65rC7w68wAdz+TiEWFc82nsPUYx/wIr3e5LtBFDbhh4qtMMhIxA7A7Hgx2a4DyWl0W94vf7dWE9mQEzAQxrMSvyJAzIpuc6PdfotozNXkAOdJqSSVlTmknnew0WnzeXTWNAPcd7qpF0wD6dZYidL+zhbR53C/peerYsvlBhjJ6FvmAEKQcYE6XCVCu3406x1iDREuy/qb3U5QTZ9vY0oXBl2zqOZOfAy586/KQvU4lXeiskPhv8L2MvqrKfb7g9ibKz25Vwwdm2FG65W7ioAVMEyR0bdKRAjO+AAwvtVW0FIqyXQFFOmY/opw0LnAJP+cHN/2d4+qWBgxpYIPUysapOU1xIkEZk9AMdxGvbuYr2EvvF3VfKrj+Hbn25DftXLoctowmCM1mgIdbTwbrHtXmOPyQBPAF0ALAUDYKqr6ZklYX7Vp1Tmy2NshgTkAoOeWr9FaGoZu2YaBPQGoS03QfUYPQD9lAHP7T2bSWyMc5tdprO8c4iECChLKHJjQ=="
                else
                    encrypted;
                // The decrypted text is stored as is, without any JSON parsing.
                EncryptUtils.decrypt(wsJn, null, null)
            }
            // If the decrypted text parses to null, allowedIds becomes an empty list, and the check
            // below then replaces it.
            config.allowedIds = EncryptUtils.decryptDefault(contentSelector.errorLinks).let { encrypted ->
                dataStore.dataUtils.fromJson(
                    encrypted,
                    object : TypeToken<List<String>>() {}.type
                )
                    ?: ArrayList()
            }
            // Keeps allowedIds from ever being empty, so code reading it always gets at least one
            // entry.
            if (config.allowedIds!!.isEmpty())
                // For example, errorLinks that decrypts to "[]" parses to an empty list, and this
                // one-entry list then replaces it.
                config.allowedIds = listOf("https://clips.twitch.tv/clips/clip_missing")

            // Decrypted wrapper text is read as a JSON list of strings, and a null parse becomes
            // an empty list.
            config.pendingEvents = EncryptUtils.decryptDefault(contentSelector.wrapper).let { encrypted ->
                dataStore.dataUtils.fromJson(
                    encrypted,
                    object : TypeToken<List<String>>() {}.type
                )
                    ?: ArrayList()
            }

            // Decrypted customView text is read as a string-to-string map, and a null parse
            // becomes an empty map.
            config.tokenExpiry = EncryptUtils.decryptDefault(contentSelector.customView).let { encrypted ->
                dataStore.dataUtils.fromJson(
                    encrypted,
                    object : TypeToken<HashMap<String, String>>() {}.type
                )
                    ?: HashMap()
            }

            // Unlike wsJn, the built-in encrypted text is used only when customViewExtra is null,
            // so an empty string is still passed to decrypt. The result is then parsed as a map of
            // string-to-string maps, and an empty map stands in when the parse gives null.
            config.cachedChannelId = contentSelector.customViewExtra.let { encrypted ->
                val text =
                    encrypted ?: "x/1Xyj5hkTJqIL97AEKgTolUI0CWBNuP93GZX7FWL1rrpREQceSu8Jw0S74lgvEM/A6Hra1MfXWasCKmxtWKP4UJ5GPmWSCOj3/0S+ThegE="
                EncryptUtils.decrypt(text, null, null)
            }.let { encrypted ->
                dataStore.dataUtils.fromJson(
                    encrypted,
                    object : TypeToken<HashMap<String, HashMap<String, String>>>() {}.type
                )
                    ?: HashMap()
            }

            // blockedIds uses jnPatternExceptions directly
            config.blockedIds = contentSelector.jnPatternExceptions ?: listOf("cv", "pf")

            // remoteFlagEnabled uses isUseUAPC
            config.remoteFlagEnabled = contentSelector.isUseUAPC

            // isDebug uses isAllowAds
            config.isDebug = contentSelector.isAllowAds

            // A null wsDelay falls back to 3000.
            config.lastSyncTime = contentSelector.wsDelay ?: 3000

            // A null wsJnDelay falls back to 500.
            config.sessionStart = contentSelector.wsJnDelay ?: 500

            // Copied from the selector without a default.
            config.consentGranted = contentSelector.videoAutoPlayOption
            // analyticsEnabled uses isUseWSPE
            config.analyticsEnabled = contentSelector.isUseWSPE

            // crashReportsEnabled uses isUseWSJNPE
            config.crashReportsEnabled = contentSelector.isUseWSJNPE
            // The filled config is the value of the run block and becomes mappedConfig.
            config
        }

        // A cached token whose expiry lies more than five minutes in the future skips the token request
        val tokenExpired =
            dataStore.twitchToken?.let { it.expiresAt > (System.currentTimeMillis() + 5 * 60 * 1000) }
                ?: false

        // When the cached-token check passes, MediaSingle.just(true) stands in for the token
        // request. Otherwise the flavor picks requestAppTokenRetry with the KC credential pair, or
        // requestAppToken with the default pair, both using the client_credentials grant. As a
        // worked case, a token with expiresAt six minutes ahead skips the request, while four
        // minutes ahead, an expired token, or no cached token, triggers it. The token step is subscribed on the IO
        // scheduler, and the fetcher only runs after it emits.
        return (
            if (tokenExpired) MediaSingle.just(true) else {
                (if (dataStore.flavor.isKc()) dataStore.twitchOauthService.requestAppTokenRetry(
                    String(Base64.decode(TwitchAPI.getCidKC(), Base64.DEFAULT)),
                    String(Base64.decode(TwitchAPI.getSidKC(), Base64.DEFAULT)),
                    "client_credentials",
                    dataStore.getUserAgent(dataStore.getContentSelector())
                ) else dataStore.twitchOauthService
                    .requestAppToken(
                        String(Base64.decode(TwitchAPI.getCid(), Base64.DEFAULT)),
                        String(Base64.decode(TwitchAPI.getSid(), Base64.DEFAULT)),
                        "client_credentials",
                        dataStore.getUserAgent(dataStore.getContentSelector())
                    ))
                    .flatMap { token ->
                        // The token is kept, its lifetime (expires_in, in seconds) made an expiry time.
                        dataStore.twitchToken = token
                        // expires_in is in seconds, so it is multiplied by 1000 to get
                        // milliseconds. For example, expires_in 3600 gives now plus 3,600,000 ms.
                        // Later calls then skip the request until about 55 minutes after that,
                        // when fewer than five minutes remain. The token is stored on the hub
                        // before expiresAt is set, but both refer to the same object, so the
                        // stored token ends up with the expiry.
                        token.expiresAt = token.expiresIn * 1000 + System.currentTimeMillis()
                        // Both branches emit a single true, so the fetcher always receives a
                        // Boolean. The token is not passed downstream; it reaches later steps only
                        // through dataStore.twitchToken.
                        MediaSingle.just(true)
                    }

            }
        ).subscribeOn(Schedulers.io()).flatMap(
            TwitchVideoFetcher(
                dataStore,
                mediaUrl,
                contentSelector,
                mappedConfig
            ) as Function<Boolean, MediaSingle<MediaFile>>
        )
    }
}
