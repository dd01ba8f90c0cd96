/*
 * Hooks two methods of class_329 so overlays can be switched off at runtime. The overlay call
 * inside method_55798 runs only while ScreenEffects reports the portal effect as unsuppressed.
 * method_1758 returns at its start while the shared DonutMoneyAutomation instance reports quiet.
 * Both checks are read again on every call, so a toggle takes effect on the next invocation.
 */
package zalneza.mixins;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import zalneza.ScreenEffect;
import zalneza.ScreenEffects;
import zalneza.donut.DonutMoneyAutomation;

import net.minecraft.class_2561;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class MixinGui {
    /**
     * Skip the portal overlay when the portal effect is suppressed.
     */
    @WrapOperation(
        method = "method_55798",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_329;method_1746(Lnet/minecraft/class_332;F)V"),
        expect = 1
    )
    private void skipSuppressedPortalOverlay(class_329 instance, class_332 guiGraphics, float alpha, Operation<Void> original) {
        // When suppressed, the wrapped call is skipped and nothing is drawn in its place.
        if (!ScreenEffects.isSuppressed(ScreenEffect.PORTAL)) {
            original.call(instance, guiGraphics, alpha);
        }
    }

    /**
     * Drop action-bar messages while quiet, so the server's answers to an automated command stay hidden.
     */
    @Inject(method = "method_1758", at = @At("HEAD"), cancellable = true)
    private void hideActionBarWhileQuiet(class_2561 message, boolean tinted, CallbackInfo callbackInfo) {
        // Cancelling at HEAD means method_1758 does none of its work for this message.
        if (DonutMoneyAutomation.instance().isActionBarQuiet()) {
            callbackInfo.cancel();
        }
    }
}
