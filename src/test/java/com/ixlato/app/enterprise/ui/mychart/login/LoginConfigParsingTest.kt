/*
 * The organization's login configuration as the login screen reads it: the configuration XML
 * (login methods and features) and the support options' native-app links (Get Help).
 */
package com.ixlato.app.enterprise.ui.mychart.login

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.xmlpull.v1.XmlPullParserFactory

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class LoginConfigParsingTest {

    @Test
    fun aMailOptionWhoseSubjectIsEmptyKeepsTheSubjectBlank() {
        val option = LoginFeature("epichttp://nativeapp?androidappuri=mailto:help@lakeside.example?subject=")
        assertEquals(LoginFeature.AppUriType.Mail, option.getAppUriType())
        assertEquals(mapOf("subject" to ""), option.getNativeAppUriQueryParameters())
    }

    @Test
    fun aSectionTheAppDoesNotKnowLeavesTheLoginMethodsAfterIt() {
        val xml = "<LoginConfiguration>" +
            "<Version><Major>2</Major></Version>" +
            "<LoginMethods><Feature><Name><en-US>Sign in with Lakeside ID</en-US></Name>" +
            "<Uri>https://portal.lakeside.example/MyChart/saml</Uri></Feature></LoginMethods>" +
            "<Features><Feature><Name><en-US>Pay as guest</en-US></Name>" +
            "<Uri>https://portal.lakeside.example/MyChart/guestpay</Uri></Feature></Features>" +
            "</LoginConfiguration>"
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        parser.setInput(xml.reader())
        parser.nextTag()
        val config = LoginConfigurationFile()
        config.parseXML(parser)
        assertNotNull(config.loginMethods)
        assertEquals(listOf("https://portal.lakeside.example/MyChart/saml"), config.loginMethods!!.features.map { it.uri })
        assertEquals(listOf("https://portal.lakeside.example/MyChart/guestpay"), config.features!!.features.map { it.uri })
    }
}
