/*
 * Checks under Robolectric that, when the package carries no channel,
 * ChannelUtils.getChannelIdOrDefault returns the text form of ChannelUtils.channel.
 */
package com.quavafen.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {

	@Test
	public void withoutAChannelInThePackageTheAppReportsTheDefaultChannel() {
		assertEquals(ChannelUtils.getChannelIdOrDefault(), String.valueOf(ChannelUtils.channel));
	}
}
