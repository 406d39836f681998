/*
 * 网页加载完成后由 EampWebActivity 注入：把原生桥 window.ecloud 的 and_oc_* 方法包成 window.eamp.call。
 * eamp.call(方法名, 参数对象, 回调)：参数以 JSON 字符串交给原生；有回调时起一个全局函数名放进参数的
 * callback，原生处理完以 loadUrl("javascript:名字(JSON)") 调它，回调收到该 JSON 对象。
 * 参数是字符串时原样交给原生（如 and_oc_goBack("0")、and_oc_screen_orizentation("1")）。
 */
(function () {
    if (window.eamp || !window.ecloud) {
        return;
    }
    var seq = 0;
    function call(method, params, done) {
        if (typeof params === 'string') {
            window.ecloud[method](params);
            return;
        }
        params = params || {};
        if (done) {
            var name = 'eampCallback' + (++seq);
            window[name] = function (result) {
                done(result);
            };
            params.callback = name;
        }
        window.ecloud[method](JSON.stringify(params));
    }
    window.eamp = {call: call};
    if (typeof window.onEampReady === 'function') {
        window.onEampReady(window.eamp);
    }
})();
