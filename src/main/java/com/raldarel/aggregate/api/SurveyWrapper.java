/*
 * Declares the real-name check. It covers setup with SurveyInitInfo, a check of a citizen id and
 * player name, an update that also sends the old pair, and calls to read or refresh the result.
 * The Factory passes the AggregateAPI on to SurveyWrapperImpl.
 */
package com.raldarel.aggregate.api;

import android.app.Activity;
import android.app.Application;

import com.PelnoVia.IUnityCallBack;
import com.raldarel.aggregate.api.impl.SurveyWrapperImpl;
import com.raldarel.aggregate.api.impl.model.SurveyInitInfo;

/**
 * The real-name check against the survey server.
 */
public interface SurveyWrapper {

    class Factory {
        public static SurveyWrapper create(AggregateAPI api) {
            return new SurveyWrapperImpl(api);
        }
    }

    void onApplicationCreate(Application application);

    void initSurvey(Activity activity, SurveyInitInfo initInfo);

    void survey(String citizenId, String playerName, IUnityCallBack callback);

    void surveyUpdate(String citizenId, String playerName, String oldCitizenId, String oldPlayerName, IUnityCallBack callback);

    void easySurvey(IUnityCallBack callback);

    void getSurveyInfo(IUnityCallBack callback);

    void refreshSurveyInfo();

    void surveyUserInfo(int userId, String jwtToken);
}
